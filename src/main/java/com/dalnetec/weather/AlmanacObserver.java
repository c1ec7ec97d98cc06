/*
 * ContentObserver bridge: each change notification triggers a fresh almanac query on the
 * WeatherManager, and the result is then passed to notifyAlmanac.
 */
package com.dalnetec.weather;

import android.database.ContentObserver;
import android.os.Handler;
import com.dalnetec.almanac.Almanac;

/**
 * On any change, reloads the almanac for the owner and passes it to the owner's almanac listeners.
 * selfChange is ignored.
 */
final class AlmanacObserver extends ContentObserver {
    private WeatherManager owner;

    AlmanacObserver(WeatherManager owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // Queried on the handler's thread given to the constructor, before any listener is told.
        final Almanac almanac = owner.queryAlmanac(false);
        owner.notifyAlmanac(almanac);
    }
}
