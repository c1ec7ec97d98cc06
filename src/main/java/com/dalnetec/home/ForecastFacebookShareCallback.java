/*
 * Builds a plain-text post of today's forecast for one saved location once a share link is ready,
 * and hands it to the activity's postToFacebook. The location is fixed at construction, but the
 * forecast is read from WeatherManager's cache each time onUpdate runs. Dialog 57 is dismissed
 * before the forecast check, so it closes even when there is nothing to share.
 */
package com.dalnetec.home;

import android.util.Log;
import android.widget.Toast;

import com.dalnetec.DCIActivity;
import com.dalnetec.forecast.Forecast;
import com.dalnetec.forecast.ForecastDay;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.ShareListener;
import com.dalnetec.units.ShareResult;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.WeatherManager;

final class ForecastFacebookShareCallback implements ShareListener {

	private DashboardController controller = null;
	/**
	 * Only its city is read. StringBuilder writes a null city as the text null.
	 */
	private SavedLocation location		   = null;

	ForecastFacebookShareCallback(DashboardController controller, SavedLocation location){
		this.controller = controller;
		this.location = location;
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
		Forecast forecast = WeatherManager.getInstance().getForecastCached();
		// With no cached forecast, a toast is shown and nothing is posted.
		if(forecast == null){
			Toast.makeText(controller.context, 
					controller.context.getResources().getString(R.string.no_data_to_share_error_msg),
					Toast.LENGTH_LONG).show();
			return;
		}

		// From today's ForecastDay only the daytime description, the daytime high and the
		// overnight low are used.
		ForecastDay forecastDay = forecast.getToday();

		StringBuilder message = new StringBuilder();
		message.append(controller.context.getResources().getString(R.string.share_forecast_todays)).append(" ");
		// Uses the saved location passed in, not the current location, and only today's forecast.
		message.append(location.getCity()).append(":").append(" ");
		// Here each label is followed by a space, unlike in the currents post. The text reads
		// "<share_forecast_todays> Oakton: Showers <share_daytime_high> " and then each
		// temperature with its unit.
		message.append(forecastDay.getDaytimeWxDescription()).append(" ");
		message.append(controller.context.getResources().getString(R.string.share_daytime_high)).append(" ");
		message.append(WeatherUnits.formatTemperatureWithUnit(forecastDay.getDaytimeHigh())).append(" ");
		message.append(controller.context.getResources().getString(R.string.share_overnight_low)).append(" ");
		message.append(WeatherUnits.formatTemperatureWithUnit(forecastDay.getOvernightLow()));
		message.append(" ").append("#mycast").append(" ");
		// The URL ends the text handed to postToFacebook.
		message.append(shareResult.getUrl());

		((DCIActivity) controller.activity).postToFacebook(message.toString());
	}
}
