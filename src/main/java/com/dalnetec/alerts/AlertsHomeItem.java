/*
 * Dashboard tile that summarizes up to four alerts for the current location. Each alert gets a row
 * with an icon and text, and the tile also shows either a no-alerts image or a single alert's
 * short message. buildContent inflates the fixed four rows once and fills them from
 * WeatherManager's cache. onShown refills them each time the tile appears, and tapping the tile
 * opens AlertsActivity.
 */
package com.dalnetec.alerts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnetec.DCIApplication;
import com.dalnetec.home.DashboardController;
import com.dalnetec.home.ViewHomeItem;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;
import com.dalnetec.weather.WeatherManager;

import java.util.List;

public final class AlertsHomeItem extends ViewHomeItem {

	/**
	 * Parallel arrays of length four once buildContent runs; index i in each array belongs to the
	 * same row.
	 */
	private ImageView icons[] = null;
	private LinearLayout rowContainer = null;
	private ImageView noneImage = null;
	private TextView noneText = null;
	private TextView summaryText = null;
	private TextView rowTexts[] = null;
	private RelativeLayout rowLayouts[] = null;
	private final BitmapFactory.Options bitmapOptions;
	
	public AlertsHomeItem(Context context, DashboardController controller) {
		super(context, controller);

		setTitle("Alerts");
		bitmapOptions = AppUtils.createBitmapOptions();
	}

	private void showAlerts(AlertSummary alertData) {
		// do we have alerts data?
		boolean hasAlerts = (alertData != null);
		if (contentView == null) {
			buildContent();	// create the empty shell
		}

		if (hasAlerts) {
			List alerts = alertData.getAlerts();
			// All rows are hidden first so rows left over from a longer earlier list do not stay
			// visible.
			hideRows();
			
			// if there are no alerts
			if (alerts == null || alerts.size() <= 0) {
				summaryText.setVisibility(View.GONE);
				noneText.setVisibility(View.VISIBLE);
				noneImage.setVisibility(View.VISIBLE);
			} else {
				noneText.setVisibility(View.GONE);
				noneImage.setVisibility(View.GONE);
				final int MAX_ALERTS = 4;
				
				Resources resources = getContext().getResources();

				// Only the first four alerts are shown. With six alerts, indexes 4 and 5 are
				// ignored, and a null entry leaves its row hidden.
				for(int i = 0; i < MAX_ALERTS; ++i) {
					
					if(i < alerts.size()) {
						final SevereAlert alert = (SevereAlert)alerts.get(i);
				
						if (alert != null) {

							// an alert without a code gets the generic warning icon
							if (alert.getCode() == null) {
								icons[i].setImageResource(R.drawable.notification_alert_warning);
							} else {
								int resId = resources.getIdentifier("alert_" + alert.getPhenomId(), "drawable", getContext().getPackageName());
								if(resId == 0) {
									icons[i].setImageResource(R.drawable.notification_alert_warning);
								} else {
									Bitmap image = BitmapFactory.decodeResource(resources, resId, bitmapOptions);
									icons[i].setImageBitmap(image);
								}
							}
							
							String alertText = SevereAlert.getLocalizedText(alert, resources, getContext().getPackageName());
						
							rowTexts[i].setText(alertText);
							rowLayouts[i].setVisibility(View.VISIBLE);
						}
					}
				}
	            // The terse message appears only when there is exactly one alert, at size 8, while
	            // showNoData reuses the same view at size 24.
	            if(alerts.size() == 1) {
	            	summaryText.setVisibility(View.VISIBLE);
	            	summaryText.setTextSize(8);	// setTextSize takes scaled pixels
	            	summaryText.setText(((SevereAlert)alerts.get(0)).getTerseMessage());
	            } else {
	            	summaryText.setVisibility(View.GONE);
	            }
			}
			setSnapshotEnabled(true);
			requestRefresh();
		}
	}
	
	private void hideRows() {
		// hide our alerts
        for(int i = 0; i < 4; ++i) {
       		// Relies on buildContent having filled rowLayouts; callers make sure the content
       		// exists first.
       		rowLayouts[i].setVisibility(View.GONE);
       	}
	}
	
	private void showNoData() {

		// Does nothing before the content exists, because the row arrays are still null then.
		if(contentView == null) {
			return;
		}

		hideRows();

		summaryText.setVisibility(View.VISIBLE);
		summaryText.setTextSize(24);
		summaryText.setText(R.string.no_data);
	}

	@Override
	public final boolean showsAlerts() {
		return true;
	}

	@Override
	public final CharSequence getLabel() {
		return "Alerts";
	}

	@Override
	protected final void buildContent() {
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// contentView is assigned before showAlerts runs below, so showAlerts sees it as non-null
		// and does not call buildContent again.
		contentView = inflater.inflate(R.layout.alerts_home_item, null);
		summaryText = (TextView)contentView.findViewById(R.id.alerts_home_item_text_view);
		
		rowContainer = (LinearLayout)contentView.findViewById(R.id.alerts_home_item_list_linear_layout);
        noneText = (TextView)contentView.findViewById(R.id.alerts_none_text);
        noneImage = (ImageView)contentView.findViewById(R.id.alerts_none_image);
		
		rowLayouts = new RelativeLayout[4];
		icons = new ImageView[4];
		rowTexts = new TextView[4];
		for(int i = 0; i < 4; ++i) {
			rowLayouts[i] = (RelativeLayout)inflater.inflate(R.layout.alert_home_item_row, null);
			icons[i] = (ImageView)rowLayouts[i].findViewById(R.id.alert_home_item_row_image_view);
			rowTexts[i] = (TextView)rowLayouts[i].findViewById(R.id.alert_home_item_row_text_view);
			rowContainer.addView(rowLayouts[i]);
		}
		
		// Without a current location, or with an empty cache, the tile shows the no-data message
		// instead of rows.
		if(DCIApplication.getLocationProvider().getCurrentLocation() != null) {
			AlertSummary alertData = WeatherManager.getInstance().getAlertsCached();
			if (alertData != null)
				showAlerts(alertData);
			else
				showNoData();
		} else {
			showNoData();
		}
	}

	@Override
	protected final void onActivate() {
		// REORDER_TO_FRONT brings an existing AlertsActivity forward instead of stacking a new
		// one.
		controller.launchIntent(new Intent(getContext(), AlertsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}

	@Override
	protected final void onShown() {
		AlertSummary alertData = WeatherManager.getInstance().getAlertsCached();
		// Null cached data leaves the tile as it is.
		showAlerts(alertData);
	}
}
