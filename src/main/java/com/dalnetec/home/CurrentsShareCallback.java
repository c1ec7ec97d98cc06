/*
 * Reacts to a finished share request by closing the activity's dialog with id 57, composing a
 * plain-text summary of the cached current conditions for the current location plus the returned
 * share URL, and opening the system chooser with it. The dialog is closed before the data check,
 * so it disappears even when nothing is cached; in that case a toast is shown and no chooser
 * opens.
 */
package com.dalnetec.home;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;
import com.dalnetec.units.ShareListener;
import com.dalnetec.units.ShareResult;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.WeatherManager;

final class CurrentsShareCallback implements ShareListener {
	
	/**
	 * Supplies the activity, context and location provider used to build and launch the share.
	 */
	private DashboardController controller = null;
	
	CurrentsShareCallback(DashboardController controller){
		this.controller = controller;
	}
	
	@Override
	public final void onUpdate(ShareResult shareResult){
		try {
			// dismissDialog throws IllegalArgumentException when no dialog with this id was shown;
			// that case is only logged so the share still proceeds.
			controller.activity.dismissDialog(57);
		} catch (IllegalArgumentException e) {
			Log.i("DashboardController", "skipping dialog dismissal for missing dialog.");
		}

		// Now pop the passive share intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, controller.context.getResources().getString(R.string.share_dialog_title));

		StringBuilder message = new StringBuilder();
		message.append(controller.context.getString(R.string.weather_at)).append(" ");
		String addr = controller.locationProvider.getCurrentLocation().getCity();
		// A null or empty city falls back to the location's name, so the place part is filled
		// either way.
		message.append((TextUtils.isEmpty(controller.locationProvider.getCurrentLocation().getCity()) ? controller.locationProvider.getCurrentLocation().getName() : addr)).append(":").append(" ");
		CurrentConditions current = WeatherManager.getInstance().getCurrentsCached();
		if(current == null){
			Toast.makeText(controller.context, 
					controller.context.getResources().getString(R.string.no_data_to_share_error_msg),
					Toast.LENGTH_LONG).show();
			return;
		}
		// The finished text reads '<weather_at> <place>: <description>. <share_temp><temperature>
		// <share_wind><wind> <share_humidity><humidity> #mycast <url>'; no separator is added
		// after the temperature, wind and humidity labels here.
		message.append(current.getWxDescription()).append(".").append(" ");
		message.append(controller.context.getString(R.string.share_temp));
		message.append(current.getTempText()).append(" ");
		message.append(controller.context.getResources().getString(R.string.share_wind));
		message.append(WeatherUnits.formatWindSpeed(current.getWindDirection(), current.getWindSpeed())).append(" ");
		message.append(controller.context.getResources().getString(R.string.share_humidity));
		message.append(AppUtils.formatPercent(current.getHumidity()));
		message.append(" ").append("#mycast").append(" ");
		
		message.append(shareResult.getUrl());
		shareIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
		// The new-task flag is set on the wrapped send intent, and the chooser is started from the
		// controller's activity.
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		controller.activity.startActivity(Intent.createChooser(shareIntent, controller.context.getResources().getString(R.string.share_dialog_title)));

	}
	
}
