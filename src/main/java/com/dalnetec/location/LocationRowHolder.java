package com.dalnetec.location;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Caches the views of one location row. Every view field starts null and is assigned by the caller.
 */
final class LocationRowHolder
{

    public TextView addressView;
    public TextView distanceView;
    public ImageView iconView;
    public TextView nameView;
    private LocationListAdapter owner;
    public TextView statusView;
    /**
     * The content observers registered for the location this row shows now.
     */
    final ArrayList observers = new ArrayList();

    LocationRowHolder(LocationListAdapter locationlistadapter)
    {
        owner = locationlistadapter;
        nameView = null;
        iconView = null;
        addressView = null;
        distanceView = null;
        statusView = null;
    }
}
