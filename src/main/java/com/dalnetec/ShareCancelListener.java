/*
 * Cancel listener that asks the activity for its home controller only at cancel time, so it acts
 * on whichever controller the activity holds then.
 */
package com.dalnetec;

import android.content.DialogInterface;

/**
 * Cancelling this dialog cancels the running share request of the home controller.
 */
final class ShareCancelListener implements DialogInterface.OnCancelListener {

	private DCIActivity activity;
	
	ShareCancelListener(DCIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.getHomeController().cancelShare();
	}

}
