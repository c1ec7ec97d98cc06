package com.dalnetec;

import android.content.DialogInterface;

/**
 * Click handler for dialog 55, covering items 0 through 8.
 */
final class OptionsClickListener implements DialogInterface.OnClickListener {

	private DCIActivity activity;
	
	OptionsClickListener(DCIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// This runs for every click, including values of which outside 0 to 8.
		this.activity.getHomeController().prepareOptions();
        
        if (which == 0) {
            this.activity.getHomeController().applyOption0();
            this.activity.removeDialog(55);
        } else if (which == 1) {
            this.activity.getHomeController().applyOption1();
            this.activity.removeDialog(55);
        } else if (which == 2) {
            this.activity.getHomeController().applyOption2();
            this.activity.removeDialog(55);
        } else if (which == 3) {
            // Both option 3 and option 6 turn sharing off.
            this.activity.getHomeController().setSharing(false);
            this.activity.removeDialog(55);
        } else if (which == 4) {
            this.activity.getHomeController().applyOption4();
            this.activity.removeDialog(55);
        } else if (which == 5) {
            this.activity.getHomeController().applyOption5();
            this.activity.removeDialog(55);
        } else if (which == 6) {
            // The flag makes the next ChoiceClickListener click save the choice instead of
            // applying it.
            this.activity.facebookPending = true;
            this.activity.getHomeController().setSharing(false);
            this.activity.removeDialog(55);
        } else if (which == 7) {
            // Option 7 is the only item that turns sharing on.
            this.activity.getHomeController().setSharing(true);
            this.activity.removeDialog(55);
        } else if (which == 8) {
            this.activity.getHomeController().applyOption8();
            this.activity.removeDialog(55);
        }
	}

}
