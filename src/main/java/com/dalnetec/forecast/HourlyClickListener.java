/*
 * Sends a click on the main bar's hourly button to ForecastActivity.switchToHourlyMode, which does
 * all the work.
 */
package com.dalnetec.forecast;

import android.view.View;

final class HourlyClickListener implements View.OnClickListener {
	private ForecastActivity activity;
	
	HourlyClickListener(final ForecastActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		// Main bar hourly button: switches to the hourly table and hides the button panel.
		activity.switchToHourlyMode();
	}
}
