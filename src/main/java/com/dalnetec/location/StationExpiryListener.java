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
    public final void onResult(SavedLocation savedlocation)
    {
        // A still-stale result clears expiryCheckPending too, so a later getCurrentLocation tries
        // the lookup again.
        manager.expiryCheckPending = false;
        if (!savedlocation.isStale())
        {
            String s = (new StringBuilder("got station: ")).append(savedlocation.getStationId()).append(" for location: ").append(savedlocation.getCity()).toString();
            SavedLocation.updateLocation(manager.context, savedlocation);
            // Only onto the same row: another location may have been selected during the lookup.
            if (savedlocation.getRowId().equals(manager.currentLocation.getRowId()))
            {
                manager.currentLocation.copyFrom(savedlocation);
            }
            manager.notifyStationChanged();
        }
    }
}
