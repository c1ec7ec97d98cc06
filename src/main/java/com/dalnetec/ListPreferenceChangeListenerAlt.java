package com.dalnetec;

import android.preference.ListPreference;
import android.preference.Preference;

import com.dalnetec.notifications.NotificationController;

/**
 * Same steps as ListPreferenceChangeListener. newValue must be a String, which is written before
 * notifications may restart.
 */
final class ListPreferenceChangeListenerAlt implements Preference.OnPreferenceChangeListener {

	private DCIPreferences preferences;
	
	ListPreferenceChangeListenerAlt(DCIPreferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference,	Object newValue) {
		String value = (String)newValue;
		
		// Store the new value explicitly before restarting notifications
		ListPreference listPreference = (ListPreference)preference;
		listPreference.setValue(value);
		listPreference.getEditor().commit();

		// Notifications are restarted only when they are enabled, and the value is saved either
		// way.
		if (NotificationController.isNotificationsEnabled()) {
			NotificationController.restartNotifications(this.preferences);
		}
		
		return true;
	}

}
