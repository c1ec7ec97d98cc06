/*
 * Turning on local colors disables the dependent preference and turning them off enables it, and
 * each new setting is passed on to the application's theme manager.
 */
package com.dalnetec;

import android.preference.Preference;

final class ThemeToggleListener implements Preference.OnPreferenceChangeListener {
    
    private DCIPreferences preferences;
    private Preference preference;
    
    ThemeToggleListener(DCIPreferences preferences, Preference preference) {
        this.preferences = preferences;
        this.preference = preference;
    }
    
    @Override
    public final boolean onPreferenceChange(Preference preference,
            Object newValue) {
        boolean useLocalColors = (Boolean) newValue;
        // The preference given to the constructor is the one changed here, not the toggled
        // preference passed to this method.
        this.preference.setEnabled(!useLocalColors);
        DCIApplication.getThemeManager().setUseLocalColors(useLocalColors);
        return true;
    }
}
