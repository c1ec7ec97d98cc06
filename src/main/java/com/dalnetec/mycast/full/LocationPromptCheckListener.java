/*
 * Click listener for a checkbox that saves the inverse of its checked state as
 * SHOW_DIALOG_ENABLE_LOCATION_PROVIDERS in the app preferences, so a checked box turns the
 * location-provider prompt off.
 */
package com.dalnetec.mycast.full;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.dalnetec.DCIApplication;

/**
 * Allow user to dismiss
 * location dialog prompt for good.
 */
final class LocationPromptCheckListener implements View.OnClickListener {
    
    private MyCastActivity activity;
    private CheckBox checkBox;

    LocationPromptCheckListener(MyCastActivity activity, CheckBox checkBox) {
        super();
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        SharedPreferences.Editor editor = DCIApplication.getPreferences().edit();
        
        // The box has already toggled when onClick runs, so the stored value follows the new
        // state: checked stores false and unchecked stores true.
        editor.putBoolean("SHOW_DIALOG_ENABLE_LOCATION_PROVIDERS", !checkBox.isChecked());
        // commit() writes to storage synchronously before returning.
        editor.commit();
    }

}
