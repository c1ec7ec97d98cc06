/*
 * Click listener that delegates to ForecastActivity.switchToHourlyMode and keeps only the activity
 * reference, so its whole effect lies there.
 */
package com.dalnetec.forecast;

import android.view.View;

final class DailyBarHourlyListener implements View.OnClickListener {
	private ForecastActivity activity;
	
	DailyBarHourlyListener(ForecastActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onClick(View v) {
		// Daily bar hourly button: does the same as HourlyClickListener.
		activity.switchToHourlyMode();
	}
}
