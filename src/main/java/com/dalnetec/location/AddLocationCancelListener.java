/*
 * Reopens the LocationSearchActivity's search results dialog when the add-location dialog is
 * cancelled.
 */
package com.dalnetec.location;

import android.content.DialogInterface;

final class AddLocationCancelListener implements DialogInterface.OnCancelListener {

	/**
	 * The activity whose results dialog is shown again.
	 */
	private LocationSearchActivity activity;
	
	AddLocationCancelListener(LocationSearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling reopens the search results instead of leaving the activity.
		activity.showDialog(LocationSearchActivity.DIALOG_SEARCH_RESULTS);
	}

}
