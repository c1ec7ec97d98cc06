/*
 * For a labeled tile and a weather station, the task registers a content observer on the station's
 * current-conditions URI and records it in the handler's observers map, unless an equal observer
 * is already there. It then queries that URI. If a row holds unexpired conditions, it stops
 * observing, draws weather icons into the tile, switches the tile's mode, detaches the station
 * listener, marks the tile stale and invalidates the renderer. It notifies the renderer that it
 * has stopped when no active tiles remain. With no row, or with expired data, the observer stays
 * registered and this task stays attached to it.
 */
package com.dalnetec.map;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalnetec.DCIApplication;
import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.location.ScoredEntry;
import com.dalnetec.weather.CurrentsContract;

final class WeatherObserverTask implements Runnable {
    final LabeledTile labeledTile;
    final TileProviderHandler handler;
    final ScoredEntry station;
    
    WeatherObserverTask(final TileProviderHandler handler, final ScoredEntry station, final LabeledTile labeledTile) {
        this.handler = handler;
        this.station = station;
        this.labeledTile = labeledTile;
    }
    
    @Override
    public final void run() {
        // The station id is added as the last path segment of the conditions content URI.
        final Uri conditionsUri = Uri.withAppendedPath(CurrentsContract.contentUri, station.stationId);
        final Context context = handler.renderer.getContext().getApplicationContext();
        final TileCursorObserver observer = new TileCursorObserver(this, handler.workerHandler, context, conditionsUri);
        
        // Equality of TileCursorObserver decides whether the station is already being watched.
        if (handler.observers.contains(observer)) return;
        
        // The observer is recorded before it is registered, so a later run for the same station
        // sees it and returns early.
        handler.observers.put(observer, observer);
        context.getContentResolver().registerContentObserver(conditionsUri, false, observer);
        final Cursor c = context.getContentResolver().query(conditionsUri, null, null, null, null);
        // A null or empty cursor leaves the observer registered, waiting for conditions to arrive.
        if (c == null || !c.moveToFirst()) {
            if (c != null) c.close();
            return;
        }
        final CurrentConditions conditions = new CurrentConditions();
        conditions.restoreFrom(DCIApplication.getResolver(), c);
        // Expired conditions also keep the observer registered.
        if (conditions.isExpired()) {
            c.close();
            return;
        }          
        // Fresh data ends the watch: the icons are drawn, the tile is set to MODE_UPDATE, then it is
        // marked stale and redrawn.
        context.getContentResolver().unregisterContentObserver(observer);
        handler.observers.remove(observer);
        WeatherTileProvider.drawWeatherIcons(context, labeledTile, conditions, station);
        labeledTile.setMode(LabeledTile.MODE_UPDATE);
        labeledTile.removeListener(station);
        labeledTile.markStale();
        // Redraw the tile
        handler.renderer.invalidate();
        
        // The renderer is told it has stopped only once no tiles remain active in the handler.
        if (handler.activeTiles.isEmpty()) handler.renderer.notifyStopped();
        
        c.close();
    }
}
