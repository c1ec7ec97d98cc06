package com.dalnetec.location;

import android.content.DialogInterface;

/**
 * Clears the pending dialog data on the search page when the dialog is dismissed.
 */
final class ChoiceDismissListener implements DialogInterface.OnDismissListener {
    private LocationSearchActivity activity;
    
    ChoiceDismissListener( LocationSearchActivity activity ) {
        this.activity = activity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onDismiss( DialogInterface dialog ) {
        // remove the dialog data, then show the searching dialog (id 5).
        this.activity.errorMessage = null;
        this.activity.query = null;
        // Runs on every dismissal, so the searching dialog reappears with errorMessage and query
        // already null.
        this.activity.showDialog( 5 );
    }
}
