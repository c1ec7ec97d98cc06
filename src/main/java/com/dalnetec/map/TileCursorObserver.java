/*
 * Content observer for one station's current conditions on one LabeledTile. When the cursor at its
 * Uri has a row, the observer reads CurrentConditions, unregisters itself and draws the weather
 * labels into the tile. It then marks the tile for redraw and, if no tile loads remain, tells the
 * renderer that loading stopped. Once the handler has shut down, it only unregisters. equals and
 * hashCode compare observers by Uri and tile.
 */
package com.dalnetec.map;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.dalnetec.DCIApplication;
import com.dalnetec.currents.CurrentConditions;

final class TileCursorObserver extends ContentObserver
{
    private Context context;
    private Uri uri;
    private WeatherObserverTask task;

    TileCursorObserver(WeatherObserverTask weatherObserverTask, Handler handler, Context context, Uri uri)
    {
        super(handler);
        task = weatherObserverTask;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final void onChange(boolean selfChange)
    {
        // After shutdown, the observer removes itself from both the resolver and the handler's
        // observer map, so no further changes reach it.
        if (task.handler.shutDown)
        {
            context.getContentResolver().unregisterContentObserver(this);
            task.handler.observers.remove(this);                    
            return;
        }
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // Without a first row nothing is drawn and the observer stays registered, so a later
        // change tries again.
        if (cursor.requery() && cursor.moveToFirst())
        {
			CurrentConditions currentConditions = new CurrentConditions();
            currentConditions.restoreFrom(DCIApplication.getResolver(), cursor);
            // Unregistering before drawing stops later changes from drawing the same station's
            // labels again.
            context.getContentResolver().unregisterContentObserver(this);
            task.handler.observers.remove(this);
			WeatherTileProvider.drawWeatherIcons(context, task.labeledTile, currentConditions, task.station);
            
            // MODE_UPDATE marks the labels as done. Invalidating makes the renderer draw them, and
            // notifyStopped fires only if no tile loads remain.
            task.labeledTile.setMode(LabeledTile.MODE_UPDATE);
            // Removes the station that dispatchRequest added as a listener before submitting its
            // task.
            task.labeledTile.removeListener(task.station);
            task.labeledTile.markStale();
            task.handler.renderer.invalidate();
            if (task.handler.activeTiles.isEmpty())
            {
                task.handler.renderer.notifyStopped();
            }
        }
        // Reached on both paths, whether or not a row was found.
        cursor.close();
    }

    /**
     * The same station watched for the same tile counts as one observer.
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof TileCursorObserver))
            return false;
        TileCursorObserver other = (TileCursorObserver)obj;
        // Tiles are compared by identity, not by equals.
        return uri.equals(other.uri) && task.labeledTile == other.task.labeledTile;
    }

    @Override
    public final int hashCode()
    {
        // Hashing only the Uri is consistent with equals, because equal observers always share a
        // Uri.
        return uri.hashCode();
    }
}
