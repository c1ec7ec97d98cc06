/*
 * Resets the two fields the invalid-search dialog was built from and returns the user to the
 * results dialog. Both fields are written before showDialog, so the next dialog build sees them
 * cleared.
 */
package com.dalnetec.location;

import android.content.DialogInterface;

/**
 * Clears the pending dialog data on the search page when the invalid-search dialog is dismissed.
 */
final class InvalidSearchDismissListener implements DialogInterface.OnDismissListener {
    private LocationSearchActivity activity;
    
    InvalidSearchDismissListener( LocationSearchActivity activity ) {
        this.activity = activity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onDismiss( DialogInterface dialog ) {
        // remove the dialog data, then show the search results dialog again.
        this.activity.errorMessage = null;
        this.activity.query = null;
        // Runs on every dismissal, so the results dialog reappears with errorMessage and query
        // already null.
        this.activity.showDialog( LocationSearchActivity.DIALOG_SEARCH_RESULTS );
    }
}
