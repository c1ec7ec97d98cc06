/*
 * Click listener that delegates to ForecastActivity.switchToDailyMode and keeps only the activity
 * reference, so its whole effect lies in that method.
 */
package com.dalnetec.forecast;

import android.view.View;

final class DailyBarDailyListener implements View.OnClickListener {
	private ForecastActivity activity;
	
	DailyBarDailyListener(ForecastActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onClick(View v) {
		// Daily bar daily button: does the same as DailyClickListener.
		activity.switchToDailyMode();
	}
}
