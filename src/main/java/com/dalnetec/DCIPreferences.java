/*
 * Settings activity that loads preferences.xml, seeds three int-backed lists from stored ints, and
 * attaches a change or click listener to each key that needs one. Two static helpers read boolean
 * flags, both defaulting to false, for code outside this screen. A lightning plugin row is added
 * only when PluginManager returns that plugin, and onResume refreshes every plugin each time the
 * screen returns.
 */
package com.dalnetec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.dalnetec.map.LightningAppItem;
import com.dalnetec.mycast.full.R;
import com.dalnetec.plugin.LightningPluginPreference;
import com.dalnetec.plugin.Plugin;
import com.dalnetec.plugin.PluginManager;

/**
 * The settings screen (res/xml/preferences.xml). Each setting that needs more than storing its
 * value has its listener attached here by key.
 */
public class DCIPreferences extends PreferenceActivity {

    /**
     * Whether the currents screen names the reporting station.
     */
    public static boolean isShowStation(Context context) {
        // Defaults to false, so stations stay unnamed until the box has been checked.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_show_station", false);
    }

    /**
     * Whether Facebook is reached through the alternate app id. Not on the screen.
     */
    public static boolean usesAlternateFacebookApp(Context context) {
        // Also defaults to false when the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_alternate_facebook_app", false);
    }

    /**
     * The theme color list opened by the custom colors row.
     */
    protected Class getThemeColorListActivityClass() {
        // Protected and not final, so a subclass can return a different activity class.
        return DCIThemeColorListActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Read once, so the values seeded below are the stored values at the time the screen
        // opens.
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

        // These three lists do not persist: their listeners store the choice as an int under the
        // same key, which the app reads with getInt.
        ListPreference temperatureUnits = (ListPreference) findPreference("temperature_units_preference");
        // An unset key reads as 0, so the entry whose value is "0", if there is one, is selected.
        temperatureUnits.setValue(String.valueOf(prefs.getInt("temperature_units_preference", 0)));
        temperatureUnits.setOnPreferenceChangeListener(new TemperatureUnitsChangeListener(this));

        ListPreference otherUnits = (ListPreference) findPreference("other_units_preference");
        otherUnits.setValue(String.valueOf(prefs.getInt("other_units_preference", 0)));
        otherUnits.setOnPreferenceChangeListener(new UnitsListener(this));

        ListPreference forecastType = (ListPreference) findPreference("forecast_display_type");
        // Same pattern as the two unit lists: the int is read, shown as text, and written back by
        // the listener.
        forecastType.setValue(String.valueOf(prefs.getInt("forecast_display_type", 0)));
        forecastType.setOnPreferenceChangeListener(new ForecastTypeListener(this));

        findPreference("preferences_notifications_enabled").setOnPreferenceChangeListener(new NotificationToggleListener(this));
        findPreference("preferences_notifications_follow").setOnPreferenceChangeListener(new CheckBoxChangeListener(this));
        // Both notification lists use the same listener class, each with its own instance.
        findPreference("preferences_notifications_color").setOnPreferenceChangeListener(new ListPreferenceChangeListener(this));
        findPreference("preferences_notifications_type").setOnPreferenceChangeListener(new ListPreferenceChangeListener(this));

        // Custom colors are used only while the dynamic theme colors are off.
        Preference customColors = findPreference("theme_color_custom");
        customColors.setOnPreferenceClickListener(new OpenActivityListener(this));
        // The dynamic key defaults to true, so the custom colors row starts disabled until dynamic
        // colors are turned off.
        customColors.setEnabled(!prefs.getBoolean("theme_color_pref_dynamic", true));
        // The custom colors row is passed in so this listener holds that row alongside the switch.
        findPreference("theme_color_pref_dynamic").setOnPreferenceChangeListener(new ThemeToggleListener(this, customColors));

        findPreference("theme_chooser_condition").setOnPreferenceChangeListener(new ConditionEntryListener(this));

        findPreference("pref_host").setOnPreferenceChangeListener(new TrackerAccountListener(this));

        // Looked up by item class; null means PluginManager has no such plugin, and the row is
        // left out.
        Plugin lightning = PluginManager.getInstance().getPlugin(LightningAppItem.class);
        if (lightning != null) {
            getPreferenceScreen().addPreference(new LightningPluginPreference(this, lightning));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The plugin row shows whether the plugin app is installed now.
        PluginManager.getInstance().refreshAll();
    }
}
