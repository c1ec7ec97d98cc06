package com.dalnetec.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dalnetec.mycast.full.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides details on the location of this device
 */
public final class LocationDetector implements Handler.Callback {
    /**
     * How long to wait for location information by default
     */
    private static int timeoutMs = 60000;

    /**
     * Should we show a failure messaged if detection fails?
     */
    private boolean notifyFailure = false;

    /**
     * The application context
     */
    private Context context = null;

    /**
     * True if we are in the process of resolving a location and haven't finished yet.
     */
    private static boolean resolving = false;
    
    /**
     * Outstanding location requests, one per provider.
     */
    private final ArrayList requests = new ArrayList();
    
    /**
     * The best location we have found so far
     */
    private Location bestLocation = null;

    /**
     * True if we're running
     */
    private boolean running = false;

    /**
     * Our interface to the location services
     */
    private LocationManager locationManager = null;

    /**
     * Manages all incoming messages
     */
    private final Handler handler;

    /**
     * True once the user picked a location or the detected station matched the mobile one.
     */
    private boolean locationConfirmed = false;

    /**
     * True while the user should still be asked to switch to the detected mobile location.
     */
    private boolean mobilePromptPending = false;

    /**
     * Create a new location detector.  It cannot be used until {@code startDetection()} is
     * called to detect the location.
     */
    public LocationDetector(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager)context.getSystemService( Context.LOCATION_SERVICE );
        this.handler = new Handler(this);
    }
    
    /**
     * Begin listening for location information from all enabled providers.  A timeout
     * message is posted after {@code timeout} ms.  If no provider is enabled, a broadcast
     * is sent instead.
     * 
     * @param timeout
     */
    private void startProviders(long timeout) {
        // the "passive" provider only listens for updates from other sources, so ignore it.
        List<String> providers = this.locationManager.getProviders( true );
        providers.remove( LocationManager.PASSIVE_PROVIDER );

        // If passive was the only enabled provider, nothing is registered and running stays false,
        // so a later start tries again.
        if ( providers.size() == 0 ) {
            this.context.sendBroadcast( new Intent("com.dalnetec.location.ENABLE_PROVIDERS") );
        } else {
            this.running = true;
            // resolving is static, so this reset applies to every detector instance.
            this.resolving = false;
            // What 2 is the timeout. handleMessage stops detection at once when it arrives. An
            // earlier detection's timeout still pending is dropped, so it cannot cut this one short.
            this.handler.removeMessages( 2 );
            this.handler.sendEmptyMessageDelayed( 2, timeout );

            this.context.sendBroadcast( new Intent("com.dalnetec.action.STARTED") );
            
            // record listeners now.  we have to do this so that we can remove them later.
            for (String provider : providers) {
                try {
                    ProviderListener listener = new ProviderListener( provider );
                    listener.markAvailable();
                    listener.setHandler( this.handler );
                    // Zero minimum time and distance asks for every update the provider produces.
                    this.locationManager.requestLocationUpdates( provider, 0, 0, listener );
                    // A listener is kept only if its request did not throw. A failing provider is
                    // skipped and the rest still register.
                    this.requests.add( listener );
                } catch ( SecurityException e ) {
                    e.printStackTrace();
                } catch ( IllegalArgumentException e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Start detecting the location unless a detection is already running.
     */
    private void beginDetection( long timeout, boolean force, boolean notify ) {
        // if we're running already, do nothing.  otherwise check every provider's
        // last known location first.
        if ( !this.running ) {
            // Disabled providers are included here because their last known fixes can still seed
            // bestLocation.
            List<String> providers = this.locationManager.getProviders( false );
            for (String provider : providers) {
                Location location = this.locationManager.getLastKnownLocation(provider);
                if ( location != null && isBetterLocation( location, this.bestLocation ) ) {
                    this.bestLocation = location;
                    reverseGeocode( this.bestLocation );
                }
            }

            long now = System.currentTimeMillis();
            // Unless forced, a fix under 900000 ms (15 minutes) old ends the call. For example, a
            // 10-minute-old fix gives age 600000, so nothing starts and notifyFailure is left
            // unchanged.
            if ( this.bestLocation != null && !force ) {
                long age = now - this.bestLocation.getTime();
                
                // skip the detection if the location is recent enough.
                if ( age < 900000L ) {
                    this.context.sendBroadcast( new Intent("com.dalnetec.location.LOCATION_DETECTION_TERMINATED").putExtra( "source", "skipping" ) );
                    return;
                }
            }

            // The failure flag is only set when detection really starts.
            this.notifyFailure = notify;
            startProviders( timeout );
        }
    }

    /**
     * Start a background task that resolves the given location.
     */
    private void reverseGeocode(Location location) {
        // Set before the task starts, so stopListening sees a geocode in progress.
        this.resolving = true;
        new SaveLocationTask(this).execute( new Double[]{ location.getLatitude(), location.getLongitude() } );
    }

    /** Determines whether {@code location} is 'better' than {@code currentBest}. */
    private static boolean isBetterLocation( Location location, Location currentBest ) {
        // Fixes more than 15 minutes newer always win and ones more than 15 minutes older always
        // lose. Otherwise accuracy decides, then recency.
        if ( currentBest == null ) {
            // If there is no old fix, use new one
            return true;
        }

        // Check whether the new fix is newer or older
        final long msPerMinute = 60*1000;
        final long timeDelta = location.getTime() - currentBest.getTime();
        final boolean isSignificantlyNewer = timeDelta > 15*msPerMinute;
        final boolean isSignificantlyOlder = timeDelta < -15*msPerMinute;
        final boolean isNewer = timeDelta > 0;

        // If it's been more than fifteen minutes since the current location, use the new location
        if ( isSignificantlyNewer ) {
            return true;
        }

        // If the new location is more than fifteen minutes older, it must be worse
        if ( isSignificantlyOlder ) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        final int accuracyDelta = (int)(location.getAccuracy() - currentBest.getAccuracy());
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        final String thisProvider = location.getProvider();
        final String preProvider = currentBest.getProvider();
        // Null-safe comparison: two null providers count as the same provider.
        final boolean fromSameProvider = (thisProvider == null ? preProvider == null : thisProvider.equals( preProvider ));

        // Determine location quality using a combination of timeliness and accuracy
        if ( isMoreAccurate ) {
            return true;
        } else if ( isNewer && !isLessAccurate ) {
            return true;
        } else if ( isNewer && !isSignificantlyLessAccurate && fromSameProvider ) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Show a toast saying we could not find the device's location, if a failure
     * notification was requested.
     */
    final void showFailureToast() {
        if ( this.notifyFailure ) {
            Toast.makeText( this.context, R.string.location_provider_detection_failed, Toast.LENGTH_LONG ).show();
            // Cleared after one toast, so repeated stops show it at most once per detection.
            this.notifyFailure = false;
        }
    }
    
    /**
     * Remove all provider listeners and broadcast that the detection has stopped.
     */
    private void stopListening() {
        // we'll show the failure toast here if we got no location, too.
        if ( this.bestLocation == null && !this.resolving ) showFailureToast();

        // Each listener is unbound from the handler and deregistered, so no further fixes arrive
        // after the stop.
        for (Object o : this.requests) {
            ProviderListener listener = (ProviderListener) o;
            listener.markUnavailable();
            listener.setHandler( null );
            this.locationManager.removeUpdates( listener );
        }

        this.context.sendBroadcast( new Intent("com.dalnetec.action.STOPPED") );
        this.context.sendBroadcast( new Intent("com.dalnetec.location.LOCATION_DETECTION_TERMINATED").putExtra( "source", "stopListening" ) );

        // Cleared last, so the next startProviders begins with an empty list.
        this.requests.clear();
    }

    public final void setLocationConfirmed( boolean confirmed ) {
        this.locationConfirmed = confirmed;
    }

    public final void setMobilePromptPending( boolean pending ) {
        this.mobilePromptPending = pending;
    }

    /**
     * Start a location detection without a failure notification.
     */
    public final void startDetection() {
        // timeoutMs is a static default of 60000 ms shared by all instances.
        beginDetection( this.timeoutMs, false, false );
    }

    /**
     * Start a location detection that shows a toast if it fails.
     * 
     * @param force true to perform detection again even if we found a location recently
     */
    public final void startDetection( boolean force ) {
        beginDetection( this.timeoutMs, force, true );
    }
    
    /**
     * Stop a location detection.
     */
    public final void stopDetection() {
        stopDetection( false );
    }

    /**
     * Stop a location detection.
     * 
     * @param immediate true to stop listening now, false to stop after a short delay
     */
    public final void stopDetection( boolean immediate ) {
        if ( this.running ) {
            // running is cleared at once. The delayed What 3 only stops listening if no new
            // detection has set running again within the 5000 ms.
            this.running = false;
            if ( immediate ) {
                stopListening();
            } else if ( this.handler != null ) {
                this.handler.sendEmptyMessageDelayed( 3, 5000 );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean handleMessage( Message msg ) {
        // Only What 0 and 1 carry a ProviderListener. The timeout and delayed-stop messages have a
        // null obj.
        ProviderListener listener = (ProviderListener) msg.obj;
        Location location;

        switch ( msg.what ) {
            case 0:
                location = listener.getLastLocation();
                if ( location != null ) {
                    if ( isBetterLocation( location, this.bestLocation ) ) {
                        this.bestLocation = location;
                        reverseGeocode( this.bestLocation );
                    }
                } else {
                    Log.w( "LocationDetection", "Location is null" );
                }
                break;
            case 2:
                // timed out, stop listening now
                if(this.bestLocation != null){
                    //Marks our fix time to now, as those other fixes are already old.
                    this.bestLocation.setTime( System.currentTimeMillis() );
                }
                // Does nothing if stopDetection(false) already cleared running; the pending What 3
                // then finishes the stop.
                stopDetection( true );
                break;
            case 3:
                if ( ! this.running ) stopListening();
                break;
            case 1:
                listener.markUnavailable();
                listener.setHandler( null );
                this.locationManager.removeUpdates( listener );
                // Removed from the list so stopListening does not deregister it a second time.
                this.requests.remove( listener );
                break;
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
