package com.dalnetec.location;

import com.dalnetec.DCIApplication;

/**
 * The result updates the mobile location only if it carries a station id. Otherwise the owner
 * shows the failure toast.
 */
final class SaveLocationTask extends ReverseGeocodeTask {

	private LocationDetector owner;
	
	SaveLocationTask(LocationDetector detector) {
		owner = detector;
	}
	
	@Override
	protected final void onPostExecute(Object o) {		
		SavedLocation location = (SavedLocation)o;
		if (location == null || location.getStationId() == null) {
			owner.showFailureToast();
		} else {
			DCIApplication.getLocationProvider().updateMobileLocation(location);
		}
	}

}
