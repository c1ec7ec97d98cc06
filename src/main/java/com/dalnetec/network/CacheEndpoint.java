/*
 * Single ServiceEndpoint for the weather cache server; init must run before any URI is built, to
 * add the device query parameters, set preferences and set the default host.
 */
package com.dalnetec.network;

import android.content.Context;
import android.preference.PreferenceManager;

public final class CacheEndpoint extends ServiceEndpoint {

    private static CacheEndpoint instance = new CacheEndpoint();

    private CacheEndpoint() {
    }

    public static CacheEndpoint getInstance() {
        return instance;
    }

    public static final void init(Context context) {
        instance.addDeviceParams(context);
        instance.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        instance.host ="cache.weather.example";
    }
}
