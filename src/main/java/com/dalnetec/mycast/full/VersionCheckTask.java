/*
 * Version fetch whose completion stores the parsed list in a static field shared by every
 * MyCastActivity and then asks the activity to check for an update.
 */
package com.dalnetec.mycast.full;

import com.dalnetec.location.ProductVersionsTask;
import com.dalnetec.location.VersionParser;

/**
 * Stores the fetched version list for the whole process, then runs the update check.
 */
final class VersionCheckTask extends ProductVersionsTask {

	VersionCheckTask(MyCastActivity activity) {
		super();
		this.activity = activity;
	}

	// Override ProductVersionsTask
	@Override
	protected final void onPostExecute(final Object result) {
		// Set before checkForUpdate runs, so that call sees the new list.
		MyCastActivity.productVersions = (VersionParser)result;
		activity.checkForUpdate();
	}

	private MyCastActivity activity;
}
