/*
 * Clicking the preference launches the theme color list activity that DCIPreferences names, with
 * request code 14, so the result comes back to DCIPreferences.
 */
package com.dalnetec;

import android.content.Intent;
import android.preference.Preference;

final class OpenActivityListener implements Preference.OnPreferenceClickListener {
    
    private DCIPreferences preferences;
    
    OpenActivityListener(DCIPreferences preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(preferences, preferences.getThemeColorListActivityClass());
        preferences.startActivityForResult(intent, 14);
        // Returning true marks the click as handled.
        return true;
    }
}
