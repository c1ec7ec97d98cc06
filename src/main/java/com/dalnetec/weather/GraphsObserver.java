/*
 * ContentObserver that answers graph content changes with two WeatherManager calls: a static
 * reload for the owner, then a notification on the owner.
 */
package com.dalnetec.weather;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * On any change, reloads the owner's graphs first and then tells its refresh listeners, so they
 * run after the graphs are stored.
 */
final class GraphsObserver extends ContentObserver {
    private WeatherManager owner;

    GraphsObserver(WeatherManager owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        WeatherManager.reloadGraphs(owner);
        owner.notifyRefreshListeners();
    }
}
