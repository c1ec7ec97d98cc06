/*
 * Tracks the latest fix from one named location provider and forwards events to an optional
 * Handler. A new location sends message 0, and an out-of-service or temporarily-unavailable status
 * sends message 1, each with this listener as the message object. An availability flag decides
 * whether getLastLocation returns a copy of the last fix or null. Only markAvailable sets the
 * flag; markUnavailable and those two statuses clear it.
 */
package com.dalnetec.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

final class ProviderListener
        implements LocationListener
{

    private boolean available;
    private Handler handler;
    private final Location lastLocation;
    final String provider;

    public ProviderListener(String provider)
    {
        this.provider = provider;
        lastLocation = new Location(provider);
    }

    public final void markAvailable()
    {
        available = true;
    }

    public final void markUnavailable()
    {
        available = false;
    }

    @Override
    public final void onLocationChanged(Location location)
    {
        // The fix is copied into the single owned Location, so the caller's object is not
        // retained.
        lastLocation.set(location);
        if (handler != null)
        {
            handler.sendMessage(handler.obtainMessage(0, this));
        }
    }

    @Override
    public final void onProviderDisabled(String provider)
    {
    }

    @Override
    public final void onProviderEnabled(String provider)
    {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras)
    {
        switch (status)
        {
        default:
            break;

        // AVAILABLE does not set available.
        case LocationProvider.AVAILABLE:
            break;

        case LocationProvider.OUT_OF_SERVICE:
            available = false;
            if (handler != null)
            {
                handler.sendMessage(handler.obtainMessage(1, this));
            }
            break;

        case LocationProvider.TEMPORARILY_UNAVAILABLE:
            available = false;
            if (handler != null)
            {
                handler.sendMessage(handler.obtainMessage(1, this));
            }
            break;
        }
    }

    public final void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    public final Location getLastLocation()
    {
        if (available)
        {
            // A new copy is returned so callers cannot change the stored fix.
            return new Location(lastLocation);
        } else
        {
            return null;
        }
    }
}
