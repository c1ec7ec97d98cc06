package com.dalnetec.forecast;

import android.graphics.PointF;

import com.dalnetec.units.WeatherUnits;
import com.dalnetec.widget.GraphSelectionListener;

final class HighLowGraphListener implements GraphSelectionListener {
	private ForecastActivity activity;
	
	HighLowGraphListener(ForecastActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onSelectionChanged(PointF[] points, boolean sendCallback) {
		// The first point fills the first label and the second point fills the second. Each label
		// is cleared when its point is absent.
		if (points.length > 0 && points[0] != null) {
			String temp = activity.valueFormat.format(points[0].y);
	        String unit = WeatherUnits.getTemperatureUnitLabel();
	        activity.firstValueLabel.setText(" " + temp + unit);
		} else {
			activity.firstValueLabel.setText("");
		}
		if (points.length > 1 && points[1] != null) {
			String temp = activity.valueFormat.format(points[1].y);
	        String unit = WeatherUnits.getTemperatureUnitLabel();
	        activity.secondValueLabel.setText(" " + temp + unit);
		} else {
			activity.secondValueLabel.setText("");
		}
		// Syncing is skipped when sendCallback is set or while the activity is updating the
		// selection, so only user changes propagate.
		if (!sendCallback && !activity.updatingSelection) {
			ForecastActivity.syncGraphSelection(activity.highLowGraph.graph, activity.highLowGraph.container);
		}
	}
}
