/*
 * Click listener that opens dialog 0 of a MapActivity, the dialog that the frame dialog listeners
 * remove.
 */
package com.dalnetec.map;

import android.view.View;

/**
 * Any click on the attached view opens dialog 0 of the activity.
 */
final class ShowFrameDialogListener implements View.OnClickListener {

    private MapActivity activity;

    ShowFrameDialogListener(MapActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        // show the dialog
        activity.showDialog(0);
    }
}
