/*
 * Holds the content URI of the provider's alerts table, built from WeatherProvider.authority, plus
 * the BaseColumns names.
 */
package com.dalnetec.weather;

import android.net.Uri;
import android.provider.BaseColumns;

final public class AlertColumns implements BaseColumns {

    public static final Uri alertsUri =
            Uri.parse("content://" + WeatherProvider.authority + "/alerts");

    private AlertColumns(){}
}
