/*
 * Implemented by the receivers of the cache that CurrentsArchiveObserver reloads and hands out
 * through WeatherManager.
 */
package com.dalnetec.weather;

import com.dalnetec.currents.CurrentsCache;

/**
 * Callback for code that wants the CurrentsCache after the currents archive changes.
 */
public interface CurrentsArchiveListener {
    public void onCurrentsArchiveChanged(CurrentsCache cache);
}
