/*
 * Click handler that dismisses the dialog it belongs to, whichever button was pressed.
 */
package com.dalnetec.currents;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    private HelpClickListener owner;

    DismissListener(HelpClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
