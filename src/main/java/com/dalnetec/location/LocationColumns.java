package com.dalnetec.location;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column data for the locations content provider.
 */
public final class LocationColumns implements BaseColumns {
    /** Content URI of the locations table. */
    public static final Uri CONTENT_URI = Uri.parse( "content://" + LocationsProvider.authority + "/locations" );

    /**
     * Holds only constants; the private constructor stops instantiation from outside.
     */
    private LocationColumns() {}
}
