package com.dalnetec.mycast.full;

import android.content.DialogInterface;

/**
 * Finishes the activity when the update dialog is cancelled.
 */
final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
	FinishOnCancelListener(MyCastActivity activity) {
		this.activity = activity;
	}

	// Implement OnCancelListener 
	@Override
	public final void onCancel(final DialogInterface dialog) {

		activity.finish();


	}

	private MyCastActivity activity;
}
