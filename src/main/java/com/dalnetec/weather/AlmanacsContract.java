/*
 * Holds the content URI for almanac records; WeatherManager appends a station id to it and
 * optionally a refresh parameter.
 */
package com.dalnetec.weather;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AlmanacsContract implements BaseColumns {
    public static final Uri contentUri;

    private AlmanacsContract() {
    }

    static {
        contentUri = Uri.parse("content://" + WeatherProvider.authority + "/almanacs");
    }
}
