/*
 * Click handler that dismisses the activity's dialog 58, keeping the dialog instance for later
 * reuse.
 */
package com.dalnetec;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    private DCIActivity activity;
    
    DismissClickListener(DCIActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
        activity.dismissDialog(58);
    }
}
