/*
 * Click listener that calls ForecastActivity.showGraphPanel; the clicked view is ignored, so any
 * button can use it.
 */
package com.dalnetec.forecast;

import android.view.View;

final class DailyBarGraphListener implements View.OnClickListener {
	private ForecastActivity activity;
	
	DailyBarGraphListener(final ForecastActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		// Daily bar graph button: does the same as GraphButtonListener.
		activity.showGraphPanel();
	}
}
