package com.dalnetec.weather;

import android.database.ContentObserver;
import android.os.Handler;
import com.dalnetec.currents.CurrentsCache;

/**
 * On any change, reloads currents for the owner's location and passes them to the owner's currents
 * listeners. selfChange is ignored, and onChange runs on the given handler's thread.
 */
final class CurrentsArchiveObserver extends ContentObserver {
    private WeatherManager owner;

    CurrentsArchiveObserver(WeatherManager owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        final CurrentsCache newCurrents = WeatherManager.queryCurrentsArchive(owner.location, false);
        owner.notifyCurrentsArchive(newCurrents);

    }
}
