/*
 * Copies the display label of a newly chosen list entry into shared preferences under
 * theme_chooser_condition_entry, so code reading that key gets the entry text rather than the
 * stored value.
 */
package com.dalnetec;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;

final class ConditionEntryListener implements Preference.OnPreferenceChangeListener {
    
    private DCIPreferences preferences;
    
    ConditionEntryListener(DCIPreferences preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public final boolean onPreferenceChange(Preference preference,
            Object newValue) {
        // A null preference is accepted without storing any label.
        if (preference == null) {
            return true;
        }
        ListPreference conditionPreference = (ListPreference) preference;
        // The new value is mapped to its position, and the entry at that position is the label
        // stored, e.g. the third value gives index 2 and entries[2] is saved.
        int index = conditionPreference.findIndexOfValue((String) newValue);
        CharSequence entries[] = conditionPreference.getEntries();
        SharedPreferences.Editor editor = this.preferences.getPreferenceManager()
            .getSharedPreferences().edit();
        editor.putString("theme_chooser_condition_entry",
            entries[index].toString());
        editor.commit();
        // Returning true lets the framework also persist newValue under the preference's own key.
        return true;
    }
}
