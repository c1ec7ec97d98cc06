package com.dalnetec;

/**
 * Interface which represents a class which will listen for WeatherTheme
 * changes.
 *
 */
public interface ThemeListener {
    /**
     * This method is invoked when the WeatherTheme changes.
     * 
     * @param theme
     *            the weather theme of interest
     */
    public void onThemeChanged(WeatherTheme theme);
}
