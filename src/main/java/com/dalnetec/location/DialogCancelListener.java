package com.dalnetec.location;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

	private LocationSearchActivity activity;
	
	DialogCancelListener(LocationSearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling reopens dialog 5 instead of leaving the activity.
		activity.showDialog(5);
	}

}
