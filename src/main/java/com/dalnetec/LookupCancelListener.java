/*
 * Cancel listener that forwards the cancel to DCIActivity.onLookupCancelled; it keeps no state
 * apart from the activity reference.
 */
package com.dalnetec;

import android.content.DialogInterface;

/**
 * Cancelling the location lookup dialog tells the activity, which stops the lookup.
 */
final class LookupCancelListener implements DialogInterface.OnCancelListener {

	private DCIActivity activity;
	
	LookupCancelListener(DCIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.onLookupCancelled();
	}

}
