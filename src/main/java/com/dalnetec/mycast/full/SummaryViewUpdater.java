package com.dalnetec.mycast.full;

import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;

import com.dalnetec.WeatherTheme;

/**
 * Applies a theme summary to the home views. Posted with runOnUiThread because listener callbacks
 * may come from other threads.
 */
final class SummaryViewUpdater implements Runnable{

	private MyCastActivity activity;
	private WeatherTheme summary;

	SummaryViewUpdater(MyCastActivity activity, WeatherTheme summary) {
		this.activity = activity;
		this.summary = summary;
	}

	public final void run() {

		PreferenceManager.getDefaultSharedPreferences((activity));
		if (summary != null) {
			summary.applyBackground(new View[] { activity.mainRelativeLayout });		
		}
		if (activity.conditionDetailView != null) {
			activity.conditionDetailView
			.setText(summary.getTemperatureLabel());
		}
		if (activity.themeConditionView != null) {
			
			activity.themeConditionView.setText(
					summary.getConditionLabel());
			String str = summary.getConditionLabel() + "";
			// Labels over 8 characters shrink to 26dip, and over 16 to 20dip. Shorter ones keep
			// the layout size.
			if (str.length() > 8) {
				float size = str.length() > 16 ? 20 : 26;
				activity.themeConditionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
			}
		}

	}
}
