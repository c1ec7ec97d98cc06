/*
 * Shows the current location's alerts as expandable rows, with a progress view while loading and a
 * separate panel when there are none. Data comes either from WeatherManager's cache, on resume or
 * station change, or later through onAlertsChanged after a forced fetch. Both paths end in
 * populateAlerts, which rebuilds every row. The activity registers as an alerts listener in
 * onResume and onStationChanged and removes itself in onPause. An alert code passed in the
 * launching intent picks which row opens first.
 */
package com.dalnetec.alerts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnetec.DCIActivity;
import com.dalnetec.DCIApplication;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;
import com.dalnetec.weather.AlertsListener;
import com.dalnetec.weather.WeatherManager;
import com.dalnetec.widget.OnLayoutNotificationLayout;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class AlertsActivity extends DCIActivity implements AlertsListener {

	/**
	 * Holds one entry per displayed alert, in list order. It is package-visible because
	 * RowClickListener walks it to collapse the other rows.
	 */
	List alertRows;
	
	private LinearLayout alertsLayout;
	private LinearLayout noAlertsLayout;
	private ScrollView scrollView;
	private RelativeLayout progressBar;
	private BitmapFactory.Options bitmapOptions;
	/**
	 * Code of the alert to open on first display; it comes from the intent's type extra and is
	 * cleared once matched.
	 */
	private String selectedAlertId;
	
	private void populateAlerts(AlertSummary alertSummary) {

		// A null summary, as from an empty cache, returns early and leaves the progress view
		// showing until onAlertsChanged delivers data.
		if(alertSummary == null) {
			return;
		} 
		
		progressBar.setVisibility(View.GONE);

		List alerts = alertSummary.getAlerts();
		
		// The row list is emptied before the empty check, so a later click sees only rows created
		// by this call.
		alertRows.clear();

		if(alerts == null || alerts.size() <= 0) {
			hideAllRows();
			scrollView.setVisibility(View.GONE);
			noAlertsLayout.setVisibility(View.VISIBLE);
			return;
		}
		
		Resources resources = getResources();

		scrollView.setVisibility(View.VISIBLE);
		noAlertsLayout.setVisibility(View.GONE);
		// Rows are rebuilt from scratch on every call, so old row views and separators are removed
		// first.
		alertsLayout.removeAllViews();
		
		for(int i = 0; i < alerts.size(); ++i) {
			final AlertRowViews alertRow = new AlertRowViews();

			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each alert gets a header row and a detail layout added as siblings, followed by a
			// separator. The detail layout is what RowClickListener shows and hides.
			alertRow.rowView = (TableRow)inflater.inflate(R.layout.alert_layout, null);
			alertRow.titleText = (TextView)alertRow.rowView.findViewById(R.id.alert_layout_title_text_view);
			alertRow.subtitleText = (TextView)alertRow.rowView.findViewById(R.id.alert_layout_subtitle_text_view);
			alertRow.titleImage = (ImageView)alertRow.rowView.findViewById(R.id.alert_layout_title_image_view);
			alertRow.moreButton = (ImageView)alertRow.rowView.findViewById(R.id.alert_row_more_button);
			
			alertRow.extraLayout = (OnLayoutNotificationLayout)inflater.inflate(R.layout.alert_row_extra, null);
			alertRow.issueLabel = (TextView)alertRow.extraLayout.findViewById(R.id.alert_layout_issue_label_text_view);
			alertRow.expiresLabel = (TextView)alertRow.extraLayout.findViewById(R.id.alert_layout_expires_label_text_view);
			alertRow.issueText = (TextView)alertRow.extraLayout.findViewById(R.id.alert_layout_issue_text_view);
			alertRow.expireText = (TextView)alertRow.extraLayout.findViewById(R.id.alert_layout_expire_text_view);
			alertRow.terseMessageText = (TextView)alertRow.extraLayout.findViewById(R.id.alert_layout_terse_message_text_view);
			
			alertRow.rowView.setOnClickListener(new RowClickListener(this, alertRow));
			alertRows.add(alertRow);
			
			alertsLayout.addView(alertRow.rowView);
			alertsLayout.addView(alertRow.extraLayout);

			LinearLayout separator = new LinearLayout(this);
			// The separator is full width and 1 pixel high.
			separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
			separator.setBackgroundColor(resources.getColor(R.color.forecast_panels_sep));

			alertsLayout.addView(separator);
		}
		
		Time alertTime = new Time();
		for(int i = 0; i < alertRows.size(); ++i) {
			AlertRowViews alertRow = (AlertRowViews)alertRows.get(i);
			if(i < alerts.size()) {
				SevereAlert alert = (SevereAlert)alerts.get(i);
	
				alertTime.switchTimezone(DCIApplication.getLocationProvider().getCurrentLocation().getTimezone());

				// getIdentifier returns 0 when no drawable named alert_ plus the phenomenon id
				// exists, and that case selects the generic warning icon.
				int resId = resources.getIdentifier("alert_" + alert.getPhenomId(), "drawable", getPackageName());
				if(resId == 0) {
					alertRow.titleImage.setImageResource(R.drawable.notification_alert_warning);
				} else {
					Bitmap image = BitmapFactory.decodeResource(getResources(), resId, bitmapOptions);
					alertRow.titleImage.setImageBitmap(image);
				}
		
				String alertText = SevereAlert.getLocalizedText(alert, resources, getPackageName());
				alertRow.titleText.setText(alertText);
				alertRow.subtitleText.setText(alert.getAlertType().getTitleResId());
				alertRow.subtitleText.setTextColor(alert.getAlertType().getColor());

				alertRow.terseMessageText.setText(alert.getTerseMessage());
	
				TimeZone localTz = TimeZone.getTimeZone(DCIApplication.getLocationProvider().getCurrentLocation().getTimezone());
				// Issue and expire times are in seconds and are multiplied by 1000 to get
				// milliseconds; the 1000L literal makes the product a long. The same Time object
				// is reused for both values.
				alertTime.set(alert.getIssueTime() * 1000L);
				alertTime.switchTimezone(localTz.getID());
				// Weekday name, time with minutes, then the zone's short name, the daylight-time
				// name when daylight time applies at that instant.
				String issueString = getString(AppUtils.dayNameRes(alertTime.weekDay)) + ", " +
										AppUtils.formatTimeWithMinutes(alertTime) + " " + 
										localTz.getDisplayName(alertTime.isDst > 0, TimeZone.SHORT);
				alertRow.issueText.setText(issueString);
	
				alertTime.set(alert.getExpireTime() * 1000L);
				alertTime.switchTimezone(localTz.getID());
				String expireString = getString(AppUtils.dayNameRes(alertTime.weekDay)) + ", " +
										AppUtils.formatTimeWithMinutes(alertTime) + " " + 
										localTz.getDisplayName(alertTime.isDst > 0, TimeZone.SHORT);

				alertRow.expireText.setText(expireString);
				
				alertRow.rowView.setVisibility(View.VISIBLE);
				alertRow.extraLayout.setVisibility(View.GONE);
				// A lone alert is always expanded. Otherwise only the alert matching the intent's
				// code opens, and clearing selectedAlertId means later refreshes start with it
				// collapsed.
				if (alerts.size() == 1 || (alert.getCode() != null && alert.getCode().equals(selectedAlertId))) {
					alertRow.extraLayout.setVisibility(View.VISIBLE);
					alertRow.moreButton.setImageDrawable(getResources().getDrawable(R.drawable.dropdown_buttons_open));
					selectedAlertId = null;
				} else {
					alertRow.moreButton.setVisibility(View.VISIBLE);					
				}
				}
			else {
				alertRow.rowView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hides the old content and shows the progress view first. A forced refresh only starts a
	 * fetch, and the list is filled when onAlertsChanged fires; otherwise cached data is shown at
	 * once.
	 */
	private void refresh(boolean force) {
		hideAllRows();

		scrollView.scrollTo(0, 0);
		noAlertsLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		
		progressBar.setVisibility(View.VISIBLE);

		if(force) {
			WeatherManager.getInstance().getAlerts(force);
		} else {
			AlertSummary alertData = WeatherManager.getInstance().getAlertsCached();
			populateAlerts(alertData);
		}
	}
	
	private void hideAllRows() {
		for(Iterator i = alertRows.iterator(); i.hasNext();) {
			AlertRowViews alertRow = (AlertRowViews)i.next();
			
			alertRow.rowView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public final void onAlertsChanged(AlertSummary freshData) {
		populateAlerts(freshData);		
	}

	@Override
	public final void onStationChanged(SavedLocation currentLocation, String stationId) {
		super.onStationChanged(currentLocation, stationId);

		// we don't want duplicates.
		WeatherManager.getInstance().removeAlertsListener(this);
		WeatherManager.getInstance().addAlertsListener(this);
		
		refresh(false);
	}
	
	@Override
	public final void onRefresh() {
		refresh(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here because hideAllRows and populateAlerts both iterate it.
		alertRows = new LinkedList();

		setContentView(R.layout.alerts);
		progressBar = (RelativeLayout)findViewById(R.id.alerts_progressbar);		
		noAlertsLayout = (LinearLayout)findViewById(R.id.alerts_layout_top_no_alerts);
		alertsLayout = (LinearLayout)findViewById(R.id.alerts_layout_top_has_alerts);
		scrollView = (ScrollView)findViewById(R.id.alerts_layout_scrollView);
		Intent intent = getIntent();
		// This is null when the launching intent has no type extra; then only a lone alert starts
		// expanded.
		selectedAlertId = intent.getStringExtra("type");
		Log.e("AlertsActivity", "alertsActivity got seelectedAlertId of " + selectedAlertId);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Widgets are saved only once the home controller exists and reports ready.
		if(homeController != null && homeController.isReady())
			homeController.saveWidgets();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(homeController != null && homeController.isReady())
			homeController.saveWidgets();

		WeatherManager.getInstance().removeAlertsListener(this);
		// Undoes the alerts registration made in onResume so no alert callbacks reach a paused
		// activity; the location listener is removed here too.
		DCIApplication.getLocationProvider().removeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// remember this as the most recent activity
		SharedPreferences.Editor editor = DCIApplication.getPreferences().edit();
		// Stores this activity's fixed number under most_recent_activity; commit writes the change
		// synchronously.
		editor.putInt("most_recent_activity", 4);
		editor.commit();

		WeatherManager.getInstance().addAlertsListener(this);

		// Uses cached data only; a network fetch happens only through onRefresh.
		refresh(false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
}
