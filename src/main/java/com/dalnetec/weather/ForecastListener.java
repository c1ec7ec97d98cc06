/*
 * Callback for objects handed each newly read forecast of the selected location.
 */
package com.dalnetec.weather;

import com.dalnetec.forecast.Forecast;

public interface ForecastListener 
{
    public abstract void onForecastReceived(final Forecast forecast);
}
