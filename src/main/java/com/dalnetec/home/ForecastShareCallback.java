/*
 * Builds and launches a plain-text share of today's cached forecast once a share request reports
 * its URL. It first closes dialog 57, then reads the forecast from the weather manager's cache
 * and, if none is cached, shows a toast and stops without opening a chooser. The text names the
 * city of the location given at construction, not the provider's current location.
 */
package com.dalnetec.home;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dalnetec.forecast.Forecast;
import com.dalnetec.forecast.ForecastDay;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.ShareListener;
import com.dalnetec.units.ShareResult;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.WeatherManager;

final class ForecastShareCallback implements ShareListener {
	
	private DashboardController controller = null;
	private SavedLocation location		   = null;
	
	ForecastShareCallback(DashboardController controller, SavedLocation location){
		this.controller = controller;
		// Fixed at construction; only its city appears in the text, with no fallback when the city
		// is empty.
		this.location = location;
	}

	@Override
	public final void onUpdate(ShareResult shareResult){
		try {
			// A missing dialog makes dismissDialog throw IllegalArgumentException, which is only
			// logged so the share continues.
			controller.activity.dismissDialog(57);
		} catch (IllegalArgumentException e) {
			Log.i("DashboardController", "skipping dialog dismissal for missing dialog.");
		}

		// Now pop the passive share intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, controller.context.getResources().getString(R.string.share_dialog_title));

		Forecast forecast = WeatherManager.getInstance().getForecastCached();
		if(forecast == null){
			Toast.makeText(controller.context, 
					controller.context.getResources().getString(R.string.no_data_to_share_error_msg),
					Toast.LENGTH_LONG).show();
			return;
		}
		
		// Only today's entry is used; its daytime high and overnight low are formatted with their
		// unit by WeatherUnits.
		ForecastDay forecastDay = forecast.getToday();
		
		StringBuilder message = new StringBuilder();
		message.append(controller.context.getResources().getString(R.string.share_forecast_todays)).append(" ");
		message.append(location.getCity()).append(":").append(" ");
		message.append(forecastDay.getDaytimeWxDescription()).append(" ");
		message.append(controller.context.getResources().getString(R.string.share_daytime_high)).append(" ");
		message.append(WeatherUnits.formatTemperatureWithUnit(forecastDay.getDaytimeHigh())).append(" ");
		message.append(controller.context.getResources().getString(R.string.share_overnight_low)).append(" ");
		message.append(WeatherUnits.formatTemperatureWithUnit(forecastDay.getOvernightLow()));
		message.append(" ").append("#mycast").append(" ");
		
		// Resulting text: '<share_forecast_todays> <city>: <description> <share_daytime_high>
		// <high> <share_overnight_low> <low> #mycast <url>'.
		message.append(shareResult.getUrl());
		shareIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		controller.activity.startActivity(Intent.createChooser(shareIntent, controller.context.getResources().getString(R.string.share_dialog_title)));
	}
	
}
