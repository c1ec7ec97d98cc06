/*
 * Handles a ShareResult for one severe alert by opening the system share chooser with a plain-text
 * ACTION_SEND intent. It dismisses dialog 57, reads the alert by id from WeatherManager's cached
 * summary and builds a body from the alert text, type title, place, expiry time and zone, as the
 * other alert share callback does. controller.pendingShare decides whether the subject gets alert
 * details and whether the body takes the longer form. endPendingShare runs after both checks and
 * before the chooser starts.
 */
package com.dalnetec.home;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.dalnetec.DCIApplication;
import com.dalnetec.alerts.AlertSummary;
import com.dalnetec.alerts.SevereAlert;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;
import com.dalnetec.units.ShareListener;
import com.dalnetec.units.ShareResult;
import com.dalnetec.weather.WeatherManager;

import java.util.TimeZone;

final class AlertShareCallback implements ShareListener {
	
	private DashboardController controller = null;
	private String alertId				   = "";

	AlertShareCallback(DashboardController controller, String alertId){
		this.controller = controller;
		this.alertId = alertId;
	}

	@Override
	public final void onUpdate(ShareResult shareResult){
		try {
			// dismissDialog throws IllegalArgumentException when no dialog with this id was shown.
			// The exception is caught so sharing still goes on.
			controller.activity.dismissDialog(57);
		} catch (IllegalArgumentException e) {
			Log.i("DashboardController", "skipping dialog dismissal for missing dialog.");
		}

		// Now pop the passive share intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// text/plain matches the subject and body extras, which are the only content the intent
		// carries.
		shareIntent.setType("text/plain");
		StringBuilder alertMessageSubject = new StringBuilder();
        StringBuilder alertMessageBody	  = new StringBuilder();

        AlertSummary alertSummary = WeatherManager.getInstance().getAlertsCached();
		// With no cached alerts, a toast is shown and no share chooser opens.
		if (alertSummary == null){
			Toast.makeText(controller.context,
					controller.context.getResources().getString(R.string.no_alert_to_share_error_msg),
					Toast.LENGTH_LONG).show();
			return;
		}
		
		SevereAlert alert = alertSummary.findAlertById(alertId);

        alertMessageSubject.append(controller.context.getResources().getString(R.string.share_dialog_title));
		String addr = controller.locationProvider.getCurrentLocation().getCity();
		// Falls back to the location name when the city is empty.
		if(TextUtils.isEmpty(addr)){
			addr = controller.locationProvider.getCurrentLocation().getName();
		}

        /**
         * Setting subject
         */
		if (controller.pendingShare) {
			alertMessageSubject.append(":").append(" ");
			alertMessageSubject.append(SevereAlert.getLocalizedText(alert, controller.context.getResources(),
					controller.activity.getPackageName()));
			alertMessageSubject.append(" ").append("at ")
					.append(addr);
		}
		
		/**
		 * Setting body
		 */
		Time alertExpiryTime 			 = new Time();
		// The zone id comes from DCIApplication's location provider, while the place name above
		// comes from controller.locationProvider. For an id it cannot understand, getTimeZone
		// returns GMT.
		TimeZone alertTimeZone			 = TimeZone.getTimeZone(DCIApplication.getLocationProvider().getCurrentLocation().getTimezone());
		// The zone is switched before set(), so weekday and time come out in the location's zone.
		alertExpiryTime.switchTimezone(alertTimeZone.getID());

		alertMessageBody.append(SevereAlert.getLocalizedText(alert, controller.context.getResources(), controller.context.getPackageName()))
							.append(" ").append(controller.context.getResources().getString(alert.getAlertType().getTitleResId()))
							.append(" ");

		alertMessageBody.append(" at ").append(addr).append(" ");
		alertMessageBody.append("Until: ");
		// Expire time is in seconds. The long cast keeps the multiply from overflowing int, since
		// 1,700,000,000 * 1000 is far past the int maximum.
		alertExpiryTime.set(((long)alert.getExpireTime()) * 1000);
		alertMessageBody.append(controller.context.getString(AppUtils.dayNameRes(alertExpiryTime.weekDay)))
						.append(", ").append(AppUtils.formatTimeWithMinutes(alertExpiryTime)).append(" ")
						.append(alertTimeZone.getDisplayName(false, TimeZone.SHORT));

		// A pending share gets the URL plus the terse message. Otherwise the body ends with the
		// hashtag and the URL.
		if(controller.pendingShare){
			// Traced, the pending form ends as: body, blank line, "Details at: " and the URL,
			// blank line, then the terse message, a space and a newline.
			alertMessageBody.append("\n").append("\n");
			alertMessageBody.append("Details at: ").append(shareResult.getUrl())
							.append("\n").append("\n")
							.append(alert.getTerseMessage()).append(" ").append("\n");
		}else{
			alertMessageBody.append(" ").append("#mycast")
							.append(" ").append(shareResult.getUrl());
		}
		// Called only after both pendingShare checks, because it may clear the flag.
		controller.endPendingShare();
		
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, alertMessageSubject.toString());
		shareIntent.putExtra(Intent.EXTRA_TEXT, alertMessageBody.toString());
		// The flag is set on the send intent that the chooser wraps, not on the chooser intent
		// built below.
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// createChooser makes the user pick a target app on each share, under the share dialog
		// title. The chooser is started from controller.activity.
		controller.activity.startActivity(Intent.createChooser(shareIntent, controller.context.getResources().getString(R.string.share_dialog_title)));

	}
	
}
