/*
 * When the search results dialog is cancelled, drops the results and the query, removes the dialog
 * and returns to search entry.
 */
package com.dalnetec.location;

import android.content.DialogInterface;

/**
 * Action taken when the search results dialog is canceled.
 */
final class SearchResultsCancelListener implements DialogInterface.OnCancelListener {
    private LocationSearchActivity activity;
    
    SearchResultsCancelListener( LocationSearchActivity activity ) {
        this.activity = activity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onCancel( DialogInterface dialog ) {
        // Results and query are cleared before showSearch, so the search page starts empty.
        this.activity.searchResults = null;
        this.activity.query = null;
        // removeDialog, unlike dismissing, throws away the built dialog, so a later showDialog
        // builds it again from the cleared state.
        this.activity.removeDialog( LocationSearchActivity.DIALOG_SEARCH_RESULTS );
        this.activity.showSearch();
    }
}
