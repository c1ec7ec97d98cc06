package com.dalnetec.forecast;

import android.graphics.PointF;

import com.dalnetec.widget.GraphSelectionListener;

final class PercentGraphListener implements GraphSelectionListener {
	private ForecastActivity activity;
	
	PercentGraphListener(ForecastActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onSelectionChanged(PointF[] points, boolean sendCallback) {
		// Only the first point is shown, as a percent; an empty or null selection clears the
		// label.
		if (points.length > 0 && points[0] != null) {
			String value = activity.numberFormat.format(points[0].y);
	        String percentSymbol = "%";
	        activity.firstValue.setText(" " + value + percentSymbol);
		} else {
			activity.firstValue.setText("");
		}
		// Syncing is done only when sendCallback is set, and not while the activity is updating
		// the selection.
		if (sendCallback && !activity.updatingSelection) {
			ForecastActivity.scrollToSelection(activity.precipPanel.scroll, activity.precipPanel.graph);
		}
	}
}
