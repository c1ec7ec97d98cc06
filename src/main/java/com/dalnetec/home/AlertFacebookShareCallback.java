/*
 * Handles a ShareResult for one severe alert by building a message and handing it to
 * DCIActivity.postToFacebook. It first dismisses dialog 57 on the controller's activity and then
 * looks the alert up by id in WeatherManager's cached summary. The place is named by the current
 * location's city, or by its name when the city is empty. The body holds the alert's localized
 * text, type title, place, expiry weekday, time and short zone name, and the share URL. The
 * controller's activity must be a DCIActivity, since it is cast to one for posting.
 */
package com.dalnetec.home;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.dalnetec.DCIActivity;
import com.dalnetec.DCIApplication;
import com.dalnetec.alerts.AlertSummary;
import com.dalnetec.alerts.SevereAlert;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;
import com.dalnetec.units.ShareListener;
import com.dalnetec.units.ShareResult;
import com.dalnetec.weather.WeatherManager;

import java.util.TimeZone;

final class AlertFacebookShareCallback implements ShareListener {

	private DashboardController controller = null;
	private String alertId = "";

	AlertFacebookShareCallback(DashboardController controller, String alertId){
		this.controller = controller;
		this.alertId = alertId;
	}

	@Override
	public final void onUpdate(ShareResult shareResult){
		try {
			// dismissDialog throws IllegalArgumentException when no dialog with this id was shown.
			// The exception is caught so posting still goes on.
			controller.activity.dismissDialog(57);
		} catch (IllegalArgumentException e) {
			Log.i("DashboardController", "skipping dialog dismissal for missing dialog.");
		}

		AlertSummary alertSummary = WeatherManager.getInstance().getAlertsCached();
		// With no cached alerts, a toast is shown and nothing is posted.
		if (alertSummary == null){
			Toast.makeText(controller.context,
					controller.context.getResources().getString(R.string.no_alert_to_share_error_msg),
					Toast.LENGTH_LONG).show();
			return;
		}

		// The alert is picked from the cached summary by the id given to the constructor. Its
		// text, type and expiry feed every part of the message below.
		SevereAlert alert = alertSummary.findAlertById(alertId);
        StringBuilder alertMessageSubject = new StringBuilder();
        StringBuilder alertMessageBody	  = new StringBuilder();

        alertMessageSubject.append(controller.context.getResources().getString(R.string.share_dialog_title));
		String addr = controller.locationProvider.getCurrentLocation().getCity();
		// Falls back to the location name when the city is empty.
		if(TextUtils.isEmpty(addr)){
			addr = controller.locationProvider.getCurrentLocation().getName();
		}

        /**
         * Setting subject
         */
		alertMessageSubject.append(":").append(" ");
		alertMessageSubject.append(SevereAlert.getLocalizedText(alert, controller.context.getResources(), controller.context.getPackageName()));
		alertMessageSubject.append(" ").append("at ").append(addr);
		
		/**
		 * Setting body
		 */
		Time alertExpiryTime 			 = new Time();
		// TimeZone.getTimeZone returns GMT for an id it cannot understand, so an unknown zone id
		// gives GMT times and a GMT label rather than an exception.
		TimeZone alertTimeZone			 = TimeZone.getTimeZone(DCIApplication.getLocationProvider().getCurrentLocation().getTimezone());
		// The zone is switched before set(), so weekday and time come out in the location's zone.
		alertExpiryTime.switchTimezone(alertTimeZone.getID());

		// The trailing space here plus the leading space of " at " below leave two spaces before
		// "at" in the body, for example "<text> <type title>  at <place> Until: ".
		alertMessageBody.append(SevereAlert.getLocalizedText(alert, controller.context.getResources(), controller.context.getPackageName()))
							.append(" ").append(controller.context.getResources().getString(alert.getAlertType().getTitleResId()))
							.append(" ");

		alertMessageBody.append(" at ").append(addr).append(" ");
		alertMessageBody.append("Until: ");
		// Expire time is in seconds. The long cast keeps the multiply from overflowing int.
		alertExpiryTime.set(((long)alert.getExpireTime()) * 1000);
		// Time.weekDay (0 is Sunday) picks the day-name string resource through
		// AppUtils.dayNameRes. getDisplayName(false, SHORT) always gives the standard-time short
		// name, so a zone in daylight time still shows its standard abbreviation.
		alertMessageBody.append(controller.context.getString(AppUtils.dayNameRes(alertExpiryTime.weekDay)))
						.append(", ").append(AppUtils.formatTimeWithMinutes(alertExpiryTime)).append(" ")
						.append(alertTimeZone.getDisplayName(false, TimeZone.SHORT));

		// The body ends with the details URL and goes to postToFacebook instead of a share intent.
		alertMessageBody.append("  Details at: ").append(shareResult.getUrl());

		((DCIActivity) controller.activity).postToFacebook(alertMessageBody.toString());
	}
}
