package com.dalnetec.weather;

import com.dalnetec.currents.CurrentsCache;

/**
 * Callback for code that wants a CurrentsCache after currents data changes.
 */
public interface CurrentsListener {
    public void onCurrentsChanged(CurrentsCache cache);
}
