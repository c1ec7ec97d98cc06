package com.dalnetec.location;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the views of one location row. Every field starts null and is assigned by the caller.
 */
final class LocationRowHolder
{

    public TextView addressView;
    public TextView distanceView;
    public ImageView iconView;
    public TextView nameView;
    private LocationListAdapter owner;
    public TextView statusView;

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
