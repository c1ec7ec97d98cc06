/*
 * Button listener for the location dialog that clears the MyCastActivity.showLocationDialog flag
 * and then dismisses the managed dialog with id 1.
 */
package com.dalnetec.mycast.full;

import android.content.DialogInterface;

/**
 * Responds to
 * the dialog's skip button by dismissing the dialog.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {      
    
    private MyCastActivity activity;

    DismissDialogListener(MyCastActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The flag is static, so clearing it affects every MyCastActivity instance, not only this
        // one.
        MyCastActivity.showLocationDialog = false;
        activity.dismissDialog(1);
    }  
}
