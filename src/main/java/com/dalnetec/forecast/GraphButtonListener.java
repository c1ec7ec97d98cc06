/*
 * Forwards a click on the main bar's graph button to the owning ForecastActivity, which does all
 * the work.
 */
package com.dalnetec.forecast;

import android.view.View;

final class GraphButtonListener implements View.OnClickListener {
	private ForecastActivity activity;
	
	GraphButtonListener(final ForecastActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		// Main bar graph button: shows the graph panel and its button panel.
		activity.showGraphPanel();
	}
}
