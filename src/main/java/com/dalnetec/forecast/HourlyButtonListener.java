package com.dalnetec.forecast;

import android.view.View;

final class HourlyButtonListener implements View.OnClickListener {
	private ForecastActivity activity;
	
	HourlyButtonListener(final ForecastActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		// Hourly bar hourly button: does the same as HourlyClickListener.
		activity.switchToHourlyMode();
	}
}
