/*
 * Applies the text typed in the rename dialog to the activity's current location, refreshes the
 * activity and notifies the location provider, then dismisses dialog 58.
 */
package com.dalnetec;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dalnetec.mycast.full.R;

final class RenameClickListener implements View.OnClickListener {
    private DCIActivity activity;
    private Dialog dialog;
    
    RenameClickListener(DCIActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View v) {
        EditText editText = (EditText) dialog
            .findViewById(R.id.rename_location_name_edit_text);
        
        // Empty input skips renaming, refresh and notification, but the dialog is still dismissed
        // below.
        if (editText.getText() != null && editText.getText().length() > 0) {
            // With no current location the refresh and notification still run, although nothing
            // was renamed.
            if (activity.currentLocation != null) {
                activity.currentLocation.rename(editText.getText().toString());
            }
            activity.updateCurrentLocation();
            DCIApplication.getLocationProvider().notifyLocationChanged();
        }
        
        activity.dismissDialog(58);
    }
}
