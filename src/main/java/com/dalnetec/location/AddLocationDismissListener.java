/*
 * Undoes a pending add on the LocationSearchActivity when the add-location dialog is dismissed: it
 * cancels addTask, detaches it and clears query. Android dismisses a dialog after cancelling it
 * too, so this also runs alongside AddLocationCancelListener.
 */
package com.dalnetec.location;

import android.content.DialogInterface;

/**
 * Action taken to clean up after the adding-location dialog is dismissed on the search page.
 */
final class AddLocationDismissListener implements DialogInterface.OnDismissListener {
    private LocationSearchActivity activity;
    
    AddLocationDismissListener( LocationSearchActivity activity ) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void onDismiss( DialogInterface dialog ) {
        // The listener is detached after cancelling, so a late result is not passed back. The
        // query is cleared even when no task is pending.
        if ( this.activity.addTask != null ) {
            this.activity.addTask.cancel( true );
            this.activity.addTask.setListener( null );
            // Setting addTask to null lets a later add start a new task and makes a second
            // dismissal skip this block.
            this.activity.addTask = null;
        }

        this.activity.query = null;
    }
}
