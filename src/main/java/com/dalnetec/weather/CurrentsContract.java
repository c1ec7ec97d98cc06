/*
 * Holds the content URI for current conditions; WeatherManager appends a station id and optionally
 * a refresh query parameter.
 */
package com.dalnetec.weather;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CurrentsContract implements BaseColumns 
{
    public static final Uri contentUri;

    private CurrentsContract() 
    {
    }
    
    static {
        contentUri = Uri.parse("content://" + WeatherProvider.authority + "/currents");
    }
}
