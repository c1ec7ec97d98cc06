package com.dalnetec.location;

import android.content.DialogInterface;

/**
 * Action taken when search page dialog is canceled.
 */
final class SearchCancelListener2 implements DialogInterface.OnCancelListener {
    private LocationSearchActivity activity;
    
    SearchCancelListener2( LocationSearchActivity activity ) {
        this.activity = activity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onCancel( DialogInterface dialog ) {
        // Results and query are cleared before showSearch, so the search page starts empty.
        this.activity.searchResults = null;
        this.activity.query = null;
        // dialog id 5 is the searching dialog
        this.activity.removeDialog( 5 );
        this.activity.showSearch();
    }
}
