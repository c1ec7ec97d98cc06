/*
 * Preference screen for map settings that links a string-valued ListPreference to an int in shared
 * preferences: onCreate loads the stored int into the list, and onPreferenceChange parses the
 * chosen entry back into an int.
 */
package com.dalnetec;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.dalnetec.mycast.full.R;

/**
 * Map settings: the map layer the map screen opens with. The layer is kept as an int under
 * pref_dci_layer_type, which is what MapActivity reads.
 */
public class DCIMapPreferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.map_preferences);

        // The list itself does not persist, so no String is stored under the int key.
        ListPreference layerType = (ListPreference) findPreference("pref_dci_layer_type");
        int layer = getPreferenceManager().getSharedPreferences().getInt("pref_dci_layer_type", 0);
        // ListPreference values are strings, so the int is shown as its decimal text; a row is
        // selected only if its entry value equals that text.
        layerType.setValue(String.valueOf(layer));
        layerType.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
        // Every entry value must be a decimal integer; a non-numeric entry makes parseInt throw
        // NumberFormatException here.
        editor.putInt("pref_dci_layer_type", Integer.parseInt((String) newValue));
        editor.commit();
        // Returning true lets the list accept the new value and update what it shows.
        return true;
    }
}
