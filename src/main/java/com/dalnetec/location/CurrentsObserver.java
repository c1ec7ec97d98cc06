/*
 * Refreshes one location row's current conditions when observed content changes. onChange queries
 * the currents content URI extended by the location's station id, restores a CurrentConditions
 * from the first row and binds it through the owning adapter into the row captured at
 * construction. The constructor's Handler goes to ContentObserver and sets the thread onChange
 * runs on.
 */
package com.dalnetec.location;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.weather.CurrentsContract;

final class CurrentsObserver extends ContentObserver
{

    private SavedLocation location;
    private LocationListAdapter owner;
    private LocationRowHolder rowHolder;
    private View rowView;

    CurrentsObserver(LocationListAdapter owner, Handler handler, SavedLocation location, LocationRowHolder rowHolder, View rowView)
    {
        super(handler);
        this.owner = owner;
        this.location = location;
        this.rowHolder = rowHolder;
        this.rowView = rowView;
    }

    @Override
    public final void onChange(boolean selfChange)
    {
        Cursor cursor = owner.context.getContentResolver().query(Uri.withAppendedPath(CurrentsContract.contentUri, location.getStationId()), null, null, null, null);
        if (cursor.moveToFirst())
        {
            CurrentConditions conditions = new CurrentConditions();
            conditions.restoreFrom(owner.context.getContentResolver(), cursor);
            owner.bindCurrentConditions(conditions, rowHolder, rowView);
        }
        cursor.close();
    }
}
