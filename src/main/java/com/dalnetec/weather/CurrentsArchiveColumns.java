/*
 * Holds the provider's currents_archive content URI, built from WeatherProvider.authority when the
 * class loads, plus BaseColumns names.
 */
package com.dalnetec.weather;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CurrentsArchiveColumns implements BaseColumns {
    public static final Uri currentsArchiveUri =
            Uri.parse("content://" + WeatherProvider.authority +
                    "/currents_archive");
}
