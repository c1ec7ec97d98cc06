/*
 * Saves a list preference's newly picked value and restarts notifications only when they are
 * enabled.
 */
package com.dalnetec;

import android.preference.ListPreference;
import android.preference.Preference;

import com.dalnetec.notifications.NotificationController;

final class ListPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

	private DCIPreferences preferences;
	
	ListPreferenceChangeListener(DCIPreferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		String value = (String)newValue;
		
		// Store the new value explicitly before restarting notifications
		ListPreference listPreference = (ListPreference)preference;
		// The value is set and committed before the check below, so a restart already sees it
		// stored.
		listPreference.setValue(value);
		listPreference.getEditor().commit();

		// When notifications are off, the value is still saved but nothing is restarted.
		if (NotificationController.isNotificationsEnabled()) {
			NotificationController.restartNotifications(this.preferences);
		}
		
		// Returning true lets the framework accept the change as well.
		return true;
	}

}
