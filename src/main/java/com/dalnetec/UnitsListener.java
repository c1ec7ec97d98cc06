/*
 * Saves a newly chosen unit system index under other_units_preference and applies it at once
 * through WeatherUnits.setUnitSystem.
 */
package com.dalnetec;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.dalnetec.units.WeatherUnits;

final class UnitsListener implements Preference.OnPreferenceChangeListener {
    
    private DCIPreferences preferences;
    
    UnitsListener(DCIPreferences preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public final boolean onPreferenceChange(Preference preference,
            Object newValue) {
        // With no preference, false rejects the change, so neither the stored value nor the unit
        // system changes.
        if (preference == null) {
            return false;
        }
        
        // For example "1" parses to 1, which is committed first and then passed to setUnitSystem.
        int index = Integer.parseInt(newValue.toString());
        SharedPreferences.Editor editor = this.preferences.getPreferenceManager()
            .getSharedPreferences().edit();
        editor.putInt("other_units_preference", index);
        editor.commit();
        WeatherUnits.setUnitSystem(index);
        return true;
    }
}
