/*
 * When dialog 59 is cancelled, it is removed from the activity and false is stored under a fixed
 * boolean key in the default shared preferences, the same steps ClearFlagClickListener takes on a
 * click.
 */
package com.dalnetec;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ClearFlagCancelListener implements DialogInterface.OnCancelListener {
    
    private DCIActivity activity;
    
    ClearFlagCancelListener(DCIActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        // removeDialog discards the managed dialog instead of only hiding it, so the next
        // showDialog(59) builds it again.
        activity.removeDialog(59);
        SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("fjjswowejzgjhlsl", false);
        editor.commit();
    }
}
