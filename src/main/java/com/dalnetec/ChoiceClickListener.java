package com.dalnetec;

import android.content.DialogInterface;

/**
 * Click handler for dialog 56. It treats which as an index into choices, so which must be in
 * range.
 */
final class ChoiceClickListener implements DialogInterface.OnClickListener {

	private DCIActivity activity;
	private String[] choices;
	
	ChoiceClickListener(DCIActivity activity, String[] choices) {
		this.activity = activity;
		this.choices = choices;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// facebookPending is set by option 6 in OptionsClickListener. In that case the chosen alert
		// is posted to Facebook instead of shared as text, and the flag is cleared.
		if (this.activity.facebookPending) {
		    this.activity.homeController.postAlertToFacebook(this.choices[which]);
		    this.activity.facebookPending = false;
		} else {
		    this.activity.homeController.shareAlert(this.choices[which]);
		}
        // Removing the dialog makes it be rebuilt on the next show.
        this.activity.removeDialog(56);
	}

}
