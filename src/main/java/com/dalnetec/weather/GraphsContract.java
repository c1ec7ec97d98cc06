/*
 * Holds the content URI for forecast graph records, together with a null sort order constant.
 */
package com.dalnetec.weather;

import android.net.Uri;
import android.provider.BaseColumns;

public final class GraphsContract implements BaseColumns {
    public static final Uri contentUri;
    public static final String sortOrder = null;
    
    static {
        contentUri = Uri.parse("content://" + WeatherProvider.authority + "/graphs");
    }
}
