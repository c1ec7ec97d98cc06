/*
 * Stores a newly chosen forecast display type as an int under forecast_display_type in the
 * preference screen's shared preferences.
 */
package com.dalnetec;

import android.content.SharedPreferences;
import android.preference.Preference;

final class ForecastTypeListener implements Preference.OnPreferenceChangeListener {
    
    private DCIPreferences preferences;
    
    ForecastTypeListener(DCIPreferences preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public final boolean onPreferenceChange(Preference preference,
            Object newValue) {
        // With no preference, false rejects the change so nothing is saved.
        if (preference == null) {
            return false;
        }
        // The value arrives as text, so "2" is parsed and stored as int 2.
        int index = Integer.parseInt(newValue.toString());
        SharedPreferences.Editor editor = this.preferences.getPreferenceManager()
            .getSharedPreferences().edit();
        editor.putInt("forecast_display_type", index);
        editor.commit();
        return true;
    }
}
