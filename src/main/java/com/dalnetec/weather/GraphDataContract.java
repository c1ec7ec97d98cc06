/*
 * Holds the content URI for graph data points, built on the provider authority.
 */
package com.dalnetec.weather;

import android.net.Uri;
import android.provider.BaseColumns;

public final class GraphDataContract implements BaseColumns  {
    public static final Uri contentUri;
    
    static 
    {
        contentUri = Uri.parse("content://" + WeatherProvider.authority + "/graphdata");
    }
}
