package com.dalnetec.forecast;

import android.graphics.PointF;

import com.dalnetec.units.WeatherUnits;
import com.dalnetec.widget.GraphSelectionListener;

final class WindGraphListener implements GraphSelectionListener {
	private ForecastActivity activity;
	
	WindGraphListener(ForecastActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onSelectionChanged(PointF[] points, boolean sendCallback) {
		if (points.length > 0 && points[0] != null) {
			// Shows the first point's value with the speed unit; an empty or null selection clears
			// the label.
			String value = activity.numberFormat.format(points[0].y);
	        String unit = WeatherUnits.getSpeedUnitLabel();
	        activity.firstValue.setText(" " + value + " " + unit);
		} else {
			activity.firstValue.setText("");
		}
		// Only user-driven changes, which have sendCallback set, are synced. Calls made during an
		// activity-driven update are not passed on.
		if (sendCallback && !activity.updatingSelection) {
			ForecastActivity.scrollToSelection(activity.windPanel.scroll, activity.windPanel.graph);
		}
	}
}
