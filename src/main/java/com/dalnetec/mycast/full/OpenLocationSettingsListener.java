/*
 * Dialog button listener that opens the system location-source settings screen with request code
 * 10, so the return from settings reaches MyCastActivity's onActivityResult under that code.
 */
package com.dalnetec.mycast.full;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens location services settings for user edit.
 */
final class OpenLocationSettingsListener implements DialogInterface.OnClickListener { 
    
    private MyCastActivity activity;

    OpenLocationSettingsListener(MyCastActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 10);
    }

}
