/*
 * When the chosen host preference changes, clears WeatherProvider data and restarts the analytics
 * tracker, under the production account if the new value equals the CacheEndpoint host and under
 * the test account otherwise.
 */
package com.dalnetec;

import android.preference.Preference;
import android.util.Log;

import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.weather.WeatherProvider;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

final class TrackerAccountListener implements Preference.OnPreferenceChangeListener {
    
    private DCIPreferences preferences;
    
    TrackerAccountListener(DCIPreferences preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public final boolean onPreferenceChange(Preference preference,
            Object newValue) {
        WeatherProvider.clearAll();
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        // Stopping first ends the session on the old account before a session on the new one
        // starts below.
        tracker.stop();
        // The new value is compared, not the stored one, because the preference is saved only
        // after this method returns true.
        if (newValue.equals(CacheEndpoint.getInstance().getHost())) {
            Log.i(DCIActivity.trackerLogTag,
                    "attaching to real tracker account");
            tracker.start(DCIActivity.productionTrackerId,
                preferences.getApplicationContext());
        }
        else {
            Log.i(DCIActivity.trackerLogTag,
                    "attaching to test tracker account");
            tracker.start(DCIActivity.testTrackerId,
                preferences.getApplicationContext());
        }
        return true;
    }
}
