/*
 * Saves a newly chosen temperature unit as an int, applies it to WeatherUnits, and restarts
 * notifications if they are enabled.
 */
package com.dalnetec;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.dalnetec.notifications.NotificationController;
import com.dalnetec.units.WeatherUnits;

final class TemperatureUnitsChangeListener implements Preference.OnPreferenceChangeListener {

	private DCIPreferences preferences;
	
	TemperatureUnitsChangeListener(DCIPreferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = false;
		
		// A null preference rejects the change and stores nothing.
		if (preference != null) {
			// The new value arrives as text, so "1" becomes 1; a non-numeric value throws a
			// NumberFormatException.
			int temperatureUnits = Integer.parseInt(newValue.toString());

			SharedPreferences.Editor sharedPrefsEditor = this.preferences.getPreferenceManager().getSharedPreferences().edit();
			// The unit is committed before WeatherUnits and the notification restart use it.
			sharedPrefsEditor.putInt("temperature_units_preference", temperatureUnits).commit();
			WeatherUnits.setTemperatureUnit(temperatureUnits);
			if (NotificationController.isNotificationsEnabled()) {
				NotificationController.restartNotifications(this.preferences);
			}
			
			result = true;
		}
		return result;
	}

}
