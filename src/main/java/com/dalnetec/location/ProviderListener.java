package com.dalnetec.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;

/**
 * Tracks the latest fix from one provider and posts to an optional handler: what 0 after a new
 * fix, what 1 when the provider goes unavailable, both with this listener as obj.
 */
final class ProviderListener
        implements LocationListener
{

    /**
     * Starts false. A new fix does not set it; only markAvailable does.
     */
    private boolean available;
    private Handler handler;
    private final Location lastLocation;
    final String provider;

    public ProviderListener(String s)
    {
        available = false;
        provider = s;
        // Created with the provider name so that set() copies each fix into this fixed object.
        lastLocation = new Location(s);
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
        lastLocation.set(location);
        if (handler != null)
        {
            handler.sendMessage(handler.obtainMessage(0, this));
        }
    }

    @Override
    public final void onProviderDisabled(String s)
    {
        String s1 = (new StringBuilder("onProviderDisabled:")).append(s).toString();
    }

    @Override
    public final void onProviderEnabled(String s)
    {
        s = (new StringBuilder("onProviderEnabled: ")).append(s).toString();
    }

    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle)
    {
        String s1 = null;
        switch (i)
        {
        default:
            break;

        // LocationProvider status 2 is AVAILABLE, 1 TEMPORARILY_UNAVAILABLE and 0 OUT_OF_SERVICE.
        // AVAILABLE does not set available.
        case 2:
            s1 = "AVAILABLE";
            break;

        case 0:
            s1 = "OUT_OF_SERVICE";
            available = false;
            if (handler != null)
            {
                handler.sendMessage(handler.obtainMessage(1, this));
            }
            break;

        case 1:
            s1 = "TEMPORARILY_UNAVAILABLE";
            available = false;
            if (handler != null)
            {
                handler.sendMessage(handler.obtainMessage(1, this));
            }
            break;
        }
        s = (new StringBuilder("onStatusChanged: ")).append(s1).toString();
    }

    public final void setHandler(Handler handler1)
    {
        handler = handler1;
    }

    /**
     * Returns a copy, so callers cannot alter the stored fix. Returns null while unavailable, even
     * if a fix was recorded.
     */
    public final Location getLastLocation()
    {
        if (available)
        {
            return new Location(lastLocation);
        } else
        {
            return null;
        }
    }
}
