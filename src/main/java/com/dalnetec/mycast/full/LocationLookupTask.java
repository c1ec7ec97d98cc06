/*
 * Reverse-geocode task bound to MyCastActivity. A result with a station id closes managed dialog
 * 60, stores the location with the provider as added, selected and mobile location, and resumes
 * the activity's requested launch. A null result, or one without a station id, does nothing.
 */
package com.dalnetec.mycast.full;

import android.util.Log;

import com.dalnetec.DCIApplication;
import com.dalnetec.location.ReverseGeocodeTask;
import com.dalnetec.location.SavedLocation;

/**
 * When the lookup returns a location with a station, stores it as the saved
 * and followed location and continues in the activity.
 */
final class LocationLookupTask extends ReverseGeocodeTask {
    
    private MyCastActivity activity;

    LocationLookupTask(MyCastActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final void onPostExecute(Object result) {
        SavedLocation location = (SavedLocation)result;
        // A location without a station id is ignored, which leaves dialog 60 open and the
        // requested activity unlaunched.
        if (location != null && location.getStationId() != null) {
            try {
                // dismissDialog throws IllegalArgumentException when dialog 60 was never shown
                // through showDialog, so that case is only logged and the flow continues.
                this.activity.dismissDialog(60);
            } catch (IllegalArgumentException e) {
                Log.i("MyCastActivity", "skipping dialog dismissal for missing dialog.");
            }
            
            DCIApplication.getLocationProvider().addLocation(location);
            DCIApplication.getLocationProvider().selectLocation(location);
            DCIApplication.getLocationProvider().updateMobileLocation(location);
            
            activity.launchRequestedActivity();
        }
        
    }
}
