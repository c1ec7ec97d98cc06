/*
 * Reacts to selection changes on the temperature graph. The y values of up to two selected points
 * are formatted with the activity's numberFormat and the current temperature unit and written to
 * its firstValue and secondValue labels. For user-driven changes, tempPanel's scroll and graph are
 * then passed to ForecastActivity.scrollToSelection. The activity's fields are read directly, so
 * they must be set before the graph reports a selection.
 */
package com.dalnetec.forecast;

import android.graphics.PointF;

import com.dalnetec.units.WeatherUnits;
import com.dalnetec.widget.GraphSelectionListener;

final class TempGraphListener implements GraphSelectionListener {
	private ForecastActivity activity;
	
	TempGraphListener(ForecastActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onSelectionChanged(PointF[] points, boolean sendCallback) {
		// The first point fills the first label and the second point fills the second. Each label
		// is cleared when its point is absent.
		if (points.length > 0 && points[0] != null) {
			String temp = activity.numberFormat.format(points[0].y);
	        String unit = WeatherUnits.getTemperatureUnitLabel();
	        // The leading space parts the value from the text before it: with numberFormat giving
	        // "72" for y = 72 and a unit label of °F, the label reads " 72°F".
	        activity.firstValue.setText(" " + temp + unit);
		} else {
			activity.firstValue.setText("");
		}
		if (points.length > 1 && points[1] != null) {
			String temp = activity.numberFormat.format(points[1].y);
	        String unit = WeatherUnits.getTemperatureUnitLabel();
	        activity.secondValue.setText(" " + temp + unit);
		} else {
			activity.secondValue.setText("");
		}
		// Only user changes (sendCallback set) are synced, and not while the activity is updating
		// the selection.
		if (sendCallback && !activity.updatingSelection) {
			ForecastActivity.scrollToSelection(activity.tempPanel.scroll, activity.tempPanel.graph);
		}
	}
}
