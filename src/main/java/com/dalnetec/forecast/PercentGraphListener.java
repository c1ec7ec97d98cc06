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
			String temp = activity.valueFormat.format(points[0].y);
	        String percentSymbol = "%";
	        activity.firstValueLabel.setText(String.valueOf(" " + temp + percentSymbol));
		} else {
			activity.firstValueLabel.setText("");
		}
		// Syncing is skipped when sendCallback is set or while the activity is updating the
		// selection.
		if (!sendCallback && !activity.updatingSelection) {
			ForecastActivity.syncGraphSelection(activity.percentGraph.graph, activity.percentGraph.container);
		}
	}
}
