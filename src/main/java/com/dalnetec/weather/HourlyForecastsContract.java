/*
 * Holds the content URI for hourly forecast rows, built on the weather provider's authority.
 */
package com.dalnetec.weather;

import android.net.Uri;
import android.provider.BaseColumns;

public final class HourlyForecastsContract implements BaseColumns 
{
    public static final Uri contentUri;
    
    static {
        contentUri = Uri.parse("content://" + WeatherProvider.authority + "/hourly_forecasts");
    }
}
