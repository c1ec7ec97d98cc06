/*
 * Click listener for the list in dialog 0: the position of the chosen item becomes the frame index
 * passed to mapView.
 */
package com.dalnetec.map;

import android.content.DialogInterface;

final class FrameDialogClickListener implements DialogInterface.OnClickListener {

    private MapActivity activity;

    FrameDialogClickListener(MapActivity activity) {
        this.activity = activity;
    }

    /**
     * The clicked index goes to the map view as the frame to show, then dialog 0 is removed.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // mapView is refreshed before showFrame, and the dialog is removed afterwards so it is
        // rebuilt next time.
        activity.mapView.refresh();
        activity.mapView.showFrame(which);
        activity.removeDialog(0);
    }
}
