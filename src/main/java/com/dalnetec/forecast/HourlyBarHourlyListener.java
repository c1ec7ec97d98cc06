/*
 * Sends a click on the hourly bar's hourly button to ForecastActivity.switchToHourlyMode, so the
 * mode change itself lives only in the activity.
 */
package com.dalnetec.forecast;

import android.view.View;

final class HourlyBarHourlyListener implements View.OnClickListener {
	private ForecastActivity activity;
	
	HourlyBarHourlyListener(final ForecastActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		// Hourly bar hourly button: does the same as HourlyClickListener.
		activity.switchToHourlyMode();
	}
}
