/*
 * Handles the cancel of one managed dialog of DCIActivity by resetting a flag on the activity and
 * discarding the dialog, so it is built again on its next show.
 */
package com.dalnetec;

import android.content.DialogInterface;

/**
 * Cancelling dialog 56 removes it, the same as after a choice in ChoiceClickListener, and drops
 * a Facebook post that option 6 left pending.
 */
final class AlertChoiceCancelListener implements DialogInterface.OnCancelListener {

	/**
	 * The activity whose flag and dialogs this listener changes; set once in the constructor.
	 */
	private DCIActivity activity;
	
	AlertChoiceCancelListener(DCIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.facebookPending = false;
		this.activity.removeDialog(56);
	}

}
