package com.dalnetec;

import android.content.DialogInterface;

/**
 * Cancelling this dialog still asks the activity for a refresh.
 */
final class CancelActionListener implements DialogInterface.OnCancelListener {

	private DCIActivity activity;
	
	CancelActionListener(DCIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.onRefreshRequested();
	}

}
