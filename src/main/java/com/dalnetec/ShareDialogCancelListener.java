/*
 * Cancel listener that holds the activity only to call removeDialog on it; the dialog id is fixed
 * in the code, not taken from the dialog argument.
 */
package com.dalnetec;

import android.content.DialogInterface;

/**
 * Cancelling dialog 55 removes it, so it is built anew on the next show.
 */
final class ShareDialogCancelListener implements DialogInterface.OnCancelListener {

	private DCIActivity activity;
	
	ShareDialogCancelListener(DCIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.removeDialog(55);
	}

}
