/*
 * Sends a click on the hourly bar's daily button to ForecastActivity.switchToDailyMode, so the
 * mode change itself lives only in the activity.
 */
package com.dalnetec.forecast;

import android.view.View;

final class HourlyBarDailyListener implements View.OnClickListener {
	private ForecastActivity activity;
	
	HourlyBarDailyListener(final ForecastActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		// Hourly bar daily button: does the same as DailyClickListener.
		activity.switchToDailyMode();
	}
}
