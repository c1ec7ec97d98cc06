/*
 * Holds the content URI for forecast records; WeatherManager appends a station id to it.
 */
package com.dalnetec.weather;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ForecastsContract implements BaseColumns {
    public static final Uri contentUri;    
    
    static {
        contentUri = Uri.parse("content://" + WeatherProvider.authority + "/forecasts");
    }    
}
