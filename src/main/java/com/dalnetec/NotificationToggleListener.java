/*
 * Reacts to a notification checkbox toggle by saving the new checked state, then restarting or
 * stopping notifications through NotificationController.
 */
package com.dalnetec;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.dalnetec.notifications.NotificationController;

final class NotificationToggleListener implements Preference.OnPreferenceChangeListener {
    
    private DCIPreferences preferences;
    
    NotificationToggleListener(DCIPreferences preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public final boolean onPreferenceChange(Preference preference,
            Object newValue) {
        // newValue must be a Boolean; a null would throw on unboxing.
        boolean enabled = (Boolean) newValue;
        CheckBoxPreference checkbox = (CheckBoxPreference) preference;
        // The state is set and committed before NotificationController runs, so any read of this
        // preference made afterwards sees the new value.
        checkbox.setChecked(enabled);
        checkbox.getEditor().commit();
        if (enabled) {
            NotificationController.restartNotifications(preferences);
        }
        else {
            NotificationController.stopNotificationService(preferences);
        }
        return true;
    }
}
