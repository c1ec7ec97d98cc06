package com.dalnetec.weather;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * On any change, updates the owner's status first and then tells its refresh listeners, so they
 * run after the status is handled.
 */
final class StatusObserver extends ContentObserver {
    private WeatherManager owner;

    StatusObserver(WeatherManager owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        WeatherManager.onStatusChanged(owner);
        owner.notifyRefreshListeners();
    }
}
