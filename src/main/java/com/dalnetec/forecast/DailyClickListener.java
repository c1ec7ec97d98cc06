/*
 * Click listener that calls ForecastActivity.switchToDailyMode, the same target as
 * DailyBarDailyListener, so both buttons share one code path.
 */
package com.dalnetec.forecast;

import android.view.View;

final class DailyClickListener implements View.OnClickListener {
	private ForecastActivity activity;
	
	DailyClickListener(final ForecastActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		// Main bar daily button: switches to the daily table and hides the button panel.
		activity.switchToDailyMode();
	}
}
