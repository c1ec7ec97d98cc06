/*
 * Clears the activity's searchTask when the results dialog is dismissed, so the next search intent
 * can start a new AddressSearchTask.
 */
package com.dalnetec.location;

import android.content.DialogInterface;

final class SearchTaskDismissListener implements android.content.DialogInterface.OnDismissListener {
	private LocationSearchActivity activity;

	SearchTaskDismissListener(LocationSearchActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		activity.searchTask = null;
	}
}
