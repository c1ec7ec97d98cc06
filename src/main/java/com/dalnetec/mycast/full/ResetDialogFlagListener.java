package com.dalnetec.mycast.full;

import android.content.DialogInterface;

/**
 * Clears the location dialog flag when the dialog is cancelled.
 */
final class ResetDialogFlagListener implements DialogInterface.OnCancelListener {  
    
    private MyCastActivity activity;

    ResetDialogFlagListener(MyCastActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel leaves the flag false, the same as the confirm path in DismissDialogListener.
        MyCastActivity.showLocationDialog = false;
    }
}
