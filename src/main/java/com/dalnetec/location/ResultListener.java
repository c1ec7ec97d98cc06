package com.dalnetec.location;

/**
 * Listener for results that should be passed back to location selection
 * pages.
 */
public interface ResultListener {
    /**
     * Callback interface.
     * 
     * @param location what the user selected
     */
    void onResult( SavedLocation location );
}
