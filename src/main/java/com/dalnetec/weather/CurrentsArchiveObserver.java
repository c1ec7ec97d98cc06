/*
 * Counterpart of AlmanacObserver for the currents archive. Here the query is a static
 * WeatherManager method keyed by the owner's location field.
 */
package com.dalnetec.weather;

import android.database.ContentObserver;
import android.os.Handler;
import com.dalnetec.currents.CurrentsCache;

/**
 * On any change, reloads the currents archive for the owner's location and passes it to the owner's
 * currents archive listeners. selfChange is ignored, and onChange runs on the given handler's thread.
 */
final class CurrentsArchiveObserver extends ContentObserver {
    private WeatherManager owner;

    CurrentsArchiveObserver(WeatherManager owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // The location is read on each change, so a location set after registration is used from
        // the next notification on.
        final CurrentsCache currentsArchive = WeatherManager.queryCurrentsArchive(owner.location, false);
        owner.notifyCurrentsArchive(currentsArchive);

    }
}
