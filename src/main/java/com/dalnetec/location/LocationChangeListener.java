package com.dalnetec.location;

/**
 * Notified by SavedLocationManager when the current location or its station changes.
 */
public interface LocationChangeListener
{
    void onLocationChanged(SavedLocation location);

    void onStationChanged(SavedLocation location, String stationId);
}
