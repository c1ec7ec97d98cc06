/*
 * Holds the content URI for archived current-condition records, built on the weather provider's
 * authority; the private constructor blocks instances.
 */
package com.dalnetec.weather;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CurrentsArchiveRecordContract implements BaseColumns {
    public static final Uri contentUri = Uri.parse("content://" + WeatherProvider.authority + "/currents_archive_record");

    private CurrentsArchiveRecordContract() {
    }
}
