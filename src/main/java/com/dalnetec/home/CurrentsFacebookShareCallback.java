/*
 * Builds a plain-text post about current conditions once a share link is ready and hands it to the
 * activity's postToFacebook. onUpdate first dismisses dialog 57. It then reads the place from the
 * controller's locationProvider and the conditions from WeatherManager's cache, and appends place,
 * description, temperature, wind and humidity in that order. The ShareResult's URL goes last. With
 * no cached currents it shows a toast and posts nothing.
 */
package com.dalnetec.home;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalnetec.DCIActivity;
import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;
import com.dalnetec.units.ShareListener;
import com.dalnetec.units.ShareResult;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.WeatherManager;

final class CurrentsFacebookShareCallback implements ShareListener {

	/**
	 * Supplies the activity, context and locationProvider, which are read afresh on every
	 * onUpdate.
	 */
	private DashboardController controller = null;

	CurrentsFacebookShareCallback(DashboardController controller){
		this.controller = controller;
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

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, controller.context.getResources().getString(R.string.share_dialog_title));

		StringBuilder message = new StringBuilder();
		message.append(controller.context.getString(R.string.weather_at)).append(" ");
		String addr = controller.locationProvider.getCurrentLocation().getCity();
		// Uses the current location's city, or its name when the city is empty.
		message.append((TextUtils.isEmpty(controller.locationProvider.getCurrentLocation().getCity()) ? controller.locationProvider.getCurrentLocation().getName() : addr)).append(":").append(" ");
		CurrentConditions current = WeatherManager.getInstance().getCurrentsCached();
		// The place text is already appended by now. With nothing cached, a toast is shown and
		// nothing is posted.
		if(current == null){
			Toast.makeText(controller.context, 
					controller.context.getResources().getString(R.string.no_data_to_share_error_msg),
					Toast.LENGTH_LONG).show();
			return;
		}
		// Example: place "Oakton" and description "Clear" give "<weather_at> Oakton: Clear. "
		// before the temperature part. share_temp and the later labels get no space after them, so
		// any spacing there must come from the resources themselves.
		message.append(current.getWxDescription()).append(".").append(" ");
		message.append(controller.context.getString(R.string.share_temp));
		message.append(current.getTempText()).append(" ");
		message.append(controller.context.getResources().getString(R.string.share_wind));
		// WeatherUnits.formatWindSpeed turns direction and speed into one wind text, and
		// AppUtils.formatPercent formats the humidity.
		message.append(WeatherUnits.formatWindSpeed(current.getWindDirection(), current.getWindSpeed())).append(" ");
		message.append(controller.context.getResources().getString(R.string.share_humidity));
		message.append(AppUtils.formatPercent(current.getHumidity()));
		message.append(" ").append("#mycast").append(" ");
		// The text handed to postToFacebook ends with the hashtag and the URL.
		message.append(shareResult.getUrl());

		((DCIActivity) controller.activity).postToFacebook(message.toString());
	}
}
