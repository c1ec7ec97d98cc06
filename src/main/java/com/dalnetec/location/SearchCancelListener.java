/*
 * Closes the location search activity when the system search interface is cancelled.
 */
package com.dalnetec.location;

import android.app.SearchManager;

final class SearchCancelListener implements SearchManager.OnCancelListener {

	private LocationSearchActivity activity;
	
	SearchCancelListener(LocationSearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel() {
		activity.finish();
	}

}
