package com.dalnetec.map;

import android.content.DialogInterface;

final class LayerDialogDismissListener implements DialogInterface.OnCancelListener {

    private MapActivity activity;

    LayerDialogDismissListener(MapActivity activity) {
        this.activity = activity;
    }

    /**
     * Handles cancel only and removes dialog 0, the dialog it is attached to.
     */
    public final void onCancel(DialogInterface di) {
        activity.removeDialog(0);
    }
}
