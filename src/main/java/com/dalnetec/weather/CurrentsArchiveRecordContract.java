package com.dalnetec.weather;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Archive record URI under the provider authority, built once when the class loads.
 */
public final class CurrentsArchiveRecordContract implements BaseColumns {
    public static final Uri contentUri = Uri.parse(new StringBuilder().append("content://"). append(WeatherProvider.authority).append("/currents_archive_record").toString());

    private CurrentsArchiveRecordContract() {
    }
}
