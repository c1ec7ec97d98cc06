/*
 * Saves a checkbox preference's new value, then restarts notifications every time it changes,
 * whether it was checked or unchecked.
 */
package com.dalnetec;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.dalnetec.notifications.NotificationController;

final class CheckBoxChangeListener implements Preference.OnPreferenceChangeListener {

	private DCIPreferences preferences;
	
	CheckBoxChangeListener(DCIPreferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// A checkbox preference hands over a Boolean here; any other type would throw a
		// ClassCastException.
		boolean isChecked = ((Boolean)newValue).booleanValue();
		
		// Store the new value explicitly before restarting notifications
		CheckBoxPreference checkBoxPreference = (CheckBoxPreference)preference;
		checkBoxPreference.setChecked(isChecked);
		// The value is committed before the restart, so anything that reads the stored preferences
		// during the restart already sees the new state.
		checkBoxPreference.getEditor().commit();

		// Unlike the list and temperature listeners, this one restarts without first checking
		// whether notifications are enabled.
		NotificationController.restartNotifications(this.preferences);
		return true;
	}

}
