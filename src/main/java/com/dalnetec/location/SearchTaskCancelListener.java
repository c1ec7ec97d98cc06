package com.dalnetec.location;

import android.content.DialogInterface;

/**
 * Action to take when cancelling a task from the search page.
 */
final class SearchTaskCancelListener implements DialogInterface.OnCancelListener {
    private LocationSearchActivity activity;
    
    SearchTaskCancelListener( LocationSearchActivity activity ) {
        this.activity = activity;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onCancel( DialogInterface dialog ) {
        // don't call this search task anymore
        this.activity.searchTask.setListener( null );
        // The listener is detached first so a result finishing meanwhile is not delivered.
        // searchTask must be non-null when this runs.
        this.activity.searchTask.cancel( true );

        this.activity.onSearchTaskCanceled();
        this.activity.showSearch();
    }
}
