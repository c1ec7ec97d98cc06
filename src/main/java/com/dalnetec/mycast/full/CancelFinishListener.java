/*
 * Dialog cancel listener that ends the owning MyCastActivity, so backing out of the dialog closes
 * the screen instead of leaving it open with no dialog.
 */
package com.dalnetec.mycast.full;

import android.content.DialogInterface;

/**
 * Finishes the activity when the dialog is cancelled.
 */
final class CancelFinishListener implements DialogInterface.OnCancelListener {  
    
    private MyCastActivity activity;

    CancelFinishListener(MyCastActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
