/*
 * When a button of dialog 59 is clicked, the dialog is removed from the activity and false is
 * stored under a fixed boolean key in the default shared preferences, as ClearFlagCancelListener
 * does on cancel.
 */
package com.dalnetec;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ClearFlagClickListener implements DialogInterface.OnClickListener {
    
    private DCIActivity activity;
    
    ClearFlagClickListener(DCIActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(59);
        SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("fjjswowejzgjhlsl", false);
        // commit writes synchronously, so the flag is stored before the click callback returns.
        editor.commit();
    }
}
