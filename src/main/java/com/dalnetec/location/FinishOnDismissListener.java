/*
 * Closes the owning LocationSearchActivity whenever the dialog it is attached to is dismissed, as
 * is done for the too-many-locations dialog.
 */
package com.dalnetec.location;

import android.content.DialogInterface;

final class FinishOnDismissListener implements android.content.DialogInterface.OnDismissListener {
	private LocationSearchActivity activity;
	
	FinishOnDismissListener(LocationSearchActivity activity){ this.activity = activity; }

	@Override
	public final void onDismiss(DialogInterface dialog) {
		 activity.finish();
	}
}
