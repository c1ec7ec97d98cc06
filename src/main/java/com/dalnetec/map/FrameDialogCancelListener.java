/*
 * Cancel listener for dialog 0 of a MapActivity. Removing the dialog instead of dismissing it
 * means the next showDialog(0) builds it again.
 */
package com.dalnetec.map;

import android.content.DialogInterface;

final class FrameDialogCancelListener implements DialogInterface.OnCancelListener {

    private MapActivity activity;

    FrameDialogCancelListener(MapActivity activity) {
        this.activity = activity;
    }

    /**
     * Handles cancel only and removes dialog 0, the dialog it is attached to.
     */
    public final void onCancel(DialogInterface di) {
        activity.removeDialog(0);
    }
}
