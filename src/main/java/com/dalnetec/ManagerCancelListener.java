package com.dalnetec;

import android.content.DialogInterface;

/**
 * Cancelling this dialog still calls onBeforeChange on the home controller.
 */
final class ManagerCancelListener implements DialogInterface.OnCancelListener {

	private DCIActivity activity;
	
	ManagerCancelListener(DCIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.getHomeController().onBeforeChange();
	}

}
