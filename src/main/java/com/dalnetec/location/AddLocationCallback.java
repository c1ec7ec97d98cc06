/*
 * Receives the result of adding a location for LocationSearchActivity. It closes the adding
 * dialog, then either saves and selects the location and closes the activity, or shows the
 * invalid-search dialog with an error.
 */
package com.dalnetec.location;

import android.text.TextUtils;

import com.dalnetec.DCIApplication;
import com.dalnetec.mycast.full.R;

final class AddLocationCallback implements ResultListener {
	private LocationSearchActivity activity;
	
	AddLocationCallback(LocationSearchActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onResult(SavedLocation location) {
		activity.dismissDialog(LocationSearchActivity.DIALOG_ADDING_LOCATION);
		// A null or empty station name counts as a failed add. The error text is built from the
		// location's display name, and onPrepareDialog copies errorMessage into the dialog when it
		// opens.
		if (TextUtils.isEmpty(location.getStationName())){
			activity.errorMessage = String.format(activity.getString(R.string.location_error_adding_location), location.getDisplayName());
			activity.showDialog(LocationSearchActivity.DIALOG_INVALID_SEARCH);
		}else{
			DCIApplication.getLocationProvider().addLocation(location);
			DCIApplication.getLocationProvider().selectLocation(location);
			
			activity.finish();
		}
		// Cleared on both paths, so the next search intent reads its term from the intent instead
		// of reusing this one.
		activity.query = null;
	}
}
