/*
 * Sends a click on the hourly bar's graph button to ForecastActivity.showGraphPanel, so the graph
 * panel is opened only by the activity.
 */
package com.dalnetec.forecast;

import android.view.View;

final class HourlyBarGraphListener implements View.OnClickListener {
	private ForecastActivity activity;
	
	HourlyBarGraphListener(final ForecastActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		// Hourly bar graph button: does the same as GraphButtonListener.
		activity.showGraphPanel();
	}
}
