/*
 * Holds the content URI for severe-weather records; WeatherManager appends a location row id to
 * it, not a station id.
 */
package com.dalnetec.weather;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SevereContract implements BaseColumns 
{
    public static final Uri contentUri;

    private SevereContract() 
    {
    }
    
    static {
        contentUri = Uri.parse("content://" + WeatherProvider.authority + "/severe");
    }
}
