/*
 * Runnable that copies a WeatherTheme's background and its temperature and condition labels onto
 * the views that MyCastActivity exposes.
 */
package com.dalnetec.mycast.full;

import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.dalnetec.WeatherTheme;

/**
 * Applies a theme to the home views. Posted with runOnUiThread because listener callbacks
 * may come from other threads.
 */
final class ThemeViewUpdater implements Runnable{

	private MyCastActivity activity;
	private WeatherTheme theme;

	ThemeViewUpdater(MyCastActivity activity, WeatherTheme theme) {
		this.activity = activity;
		this.theme = theme;
	}

	public final void run() {

		PreferenceManager.getDefaultSharedPreferences(activity);
		if (theme != null) {
			theme.applyBackground(activity.mainRelativeLayout);		
		}
		// Each view is checked on its own, so a layout without one of them still gets the rest of
		// the theme.
		if (activity.themeTemperatureView != null) {
			activity.themeTemperatureView
			.setText(theme.getTemperatureLabel());
		}
		if (activity.themeConditionView != null) {
			
			activity.themeConditionView.setText(
					theme.getConditionLabel());
			// Appending "" makes the text "null" from a null label, so length() can always be
			// taken. For example, a 12-character label gets 26dip and a 20-character one gets
			// 20dip.
			String label = theme.getConditionLabel() + "";
			// Labels over 8 characters shrink to 26dip, and over 16 to 20dip. Shorter ones keep
			// the layout size.
			if (label.length() > 8) {
				float size = label.length() > 16 ? 20 : 26;
				activity.themeConditionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
			}
		}

	}
}
