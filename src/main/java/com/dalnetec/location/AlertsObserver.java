/*
 * Refreshes one location row's alert display when observed content changes. onChange queries the
 * severe-weather rows for the saved location, restores an AlertSummary from the first row and
 * binds it into the row holder and view captured at construction.
 */
package com.dalnetec.location;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;

import com.dalnetec.alerts.AlertSummary;
import com.dalnetec.weather.WeatherManager;

final class AlertsObserver extends ContentObserver
{

    private SavedLocation location;
    private LocationListAdapter owner;
    private LocationRowHolder rowHolder;
    private View rowView;

    AlertsObserver(LocationListAdapter owner, Handler handler, SavedLocation location, LocationRowHolder rowHolder, View rowView)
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
        Cursor cursor = owner.context.getContentResolver().query(WeatherManager.severeUri(location, false), null, null, null, null);
        // With no rows nothing is rebound, so the row keeps its earlier alert; the cursor is
        // closed either way.
        if (cursor.moveToFirst())
        {
            AlertSummary summary = new AlertSummary();
            summary.restoreFrom(owner.context.getContentResolver(), cursor);
            LocationListAdapter.bindAlertSummary(summary, rowHolder, rowView);
        }
        cursor.close();
    }
}
