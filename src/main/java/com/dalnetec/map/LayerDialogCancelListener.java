/*
 * Cancelling the layer dialog removes dialog 1 from the activity, the same id the confirm listener
 * removes after it applies a choice.
 */
package com.dalnetec.map;

import android.content.DialogInterface;

final class LayerDialogCancelListener implements DialogInterface.OnCancelListener {

    private MapActivity activity;

    LayerDialogCancelListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(1);
    }
}
