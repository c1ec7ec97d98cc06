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
		// This runs for every click, including values of which outside 0 to 8: a share still
		// running is cancelled before another starts.
		this.activity.getHomeController().cancelShare();
        
        if (which == 0) {
            this.activity.getHomeController().shareConditions();
            this.activity.removeDialog(55);
        } else if (which == 1) {
            this.activity.getHomeController().shareLocationForecast();
            this.activity.removeDialog(55);
        } else if (which == 2) {
            this.activity.getHomeController().shareScreenshot();
            this.activity.removeDialog(55);
        } else if (which == 3) {
            // Both option 3 and option 6 share an alert without its details.
            this.activity.getHomeController().shareAlerts(false);
            this.activity.removeDialog(55);
        } else if (which == 4) {
            this.activity.getHomeController().postConditionsToFacebook();
            this.activity.removeDialog(55);
        } else if (which == 5) {
            this.activity.getHomeController().postForecastToFacebook();
            this.activity.removeDialog(55);
        } else if (which == 6) {
            // The flag makes the next ChoiceClickListener click post the chosen alert to Facebook
            // instead of sharing it as text; cancelling the alert list clears it.
            this.activity.facebookPending = true;
            this.activity.getHomeController().shareAlerts(false);
            this.activity.removeDialog(55);
        } else if (which == 7) {
            // Option 7 is the only item that shares an alert with its details.
            this.activity.getHomeController().shareAlerts(true);
            this.activity.removeDialog(55);
        } else if (which == 8) {
            this.activity.getHomeController().shareApp();
            this.activity.removeDialog(55);
        }
	}

}
