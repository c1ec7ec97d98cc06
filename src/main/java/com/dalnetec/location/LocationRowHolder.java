package com.dalnetec.location;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Caches the views of one location row. Every view field starts null and is assigned by the caller.
 */
final class LocationRowHolder
{

    public TextView descriptionView;
    public TextView nameView;
    public ImageView iconView;
    public TextView alertView;
    private LocationListAdapter owner;
    public TextView temperatureView;
    /**
     * The content observers registered for the location this row shows now.
     */
    final ArrayList observers = new ArrayList();

    LocationRowHolder(LocationListAdapter owner)
    {
        this.owner = owner;
    }
}
