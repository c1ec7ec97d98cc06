package com.dalnetec;

import android.content.DialogInterface;

/**
 * Cancelling dialog 56 removes it, the same as after a choice in ChoiceClickListener.
 */
final class Dialog56CancelListener implements DialogInterface.OnCancelListener {

	private DCIActivity activity;
	
	Dialog56CancelListener(DCIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.removeDialog(56);
	}

}
