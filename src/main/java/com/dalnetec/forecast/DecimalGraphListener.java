/*
 * Reacts to selection changes on the pressure graph. It writes the first selected point's value
 * into the activity's value field, or clears that field when nothing is selected. For user-driven
 * changes it scrolls the pressure panel to the selection, checking the activity's
 * updatingSelection flag first.
 */
package com.dalnetec.forecast;

import android.graphics.PointF;

import com.dalnetec.units.WeatherUnits;
import com.dalnetec.widget.GraphSelectionListener;

import java.text.NumberFormat;

final class DecimalGraphListener implements GraphSelectionListener {
	private ForecastActivity activity;
	
	DecimalGraphListener(ForecastActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onSelectionChanged(PointF[] points, boolean sendCallback) {
		if (points.length > 0 && points[0] != null) {
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(2);
            if (Math.floor(points[0].y) != points[0].y) format.setMinimumFractionDigits(1);
            // Shows y with two decimals in the default locale followed by the pressure unit; for
            // example, 29.9 becomes "29.90" plus the unit.
            activity.firstValue.setText(String.format("%.2f", points[0].y) + WeatherUnits.getPressureUnit());
		} else {
			activity.firstValue.setText("");
		}
		// Syncing is done only when sendCallback is set, and not while the activity is updating
		// the selection.
		if (sendCallback && !activity.updatingSelection) {
			ForecastActivity.scrollToSelection(activity.pressurePanel.scroll, activity.pressurePanel.graph);
		}
	}
}
