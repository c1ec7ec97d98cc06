/*
 * Names the daily forecast table and builds its content URI; the database helper uses the same
 * name in its DDL.
 */
package com.dalnetec.weather;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DailyForecastsContract implements BaseColumns
{
    public static String tableName = "daily_forecasts";
    /**
     * Declared after tableName so that static initialization finds the name already set.
     */
    public static final Uri contentUri = Uri.parse("content://" + WeatherProvider.authority + "/" + tableName);
}
