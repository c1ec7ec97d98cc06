package com.dalnetec.location;

/**
 * Applies a fresh station lookup to the current location, persisting it and notifying station
 * listeners.
 */
final class StationExpiryListener
    implements ResultListener
{

    private SavedLocationManager manager;

    StationExpiryListener(SavedLocationManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onResult(SavedLocation location)
    {
        // A still-stale result clears expiryCheckPending too, so a later getCurrentLocation tries
        // the lookup again.
        manager.expiryCheckPending = false;
        if (!location.isStale())
        {
            SavedLocation.updateLocation(manager.context, location);
            // Only onto the same row: another location may have been selected during the lookup.
            if (location.getRowId().equals(manager.currentLocation.getRowId()))
            {
                manager.currentLocation.copyFrom(location);
            }
            manager.notifyStationChanged();
        }
    }
}
