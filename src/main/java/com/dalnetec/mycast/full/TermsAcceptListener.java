/*
 * Handles Accept on the licence agreement dialog. It saves "termsAccepted" so onCreate skips the
 * dialog next time, dismisses the dialog and drops the activity's agreement WebView. It then does
 * the start-up the activity skipped while the terms were pending: notifications, widgets, the
 * location dialog flag, the location receiver and detection.
 */
package com.dalnetec.mycast.full;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dalnetec.DCIApplication;
import com.dalnetec.notifications.NotificationController;

final class TermsAcceptListener implements DialogInterface.OnClickListener  {

	TermsAcceptListener(MyCastActivity activity, SharedPreferences prefs) {
		this.activity = activity;
		this.prefs = prefs;
	}

	// Implement OnClickListener
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		SharedPreferences.Editor  edit = prefs.edit();

		edit.putBoolean("termsAccepted", true);
		// commit writes synchronously, so the flag is stored before the setup below runs.
		edit.commit();

		dialog.dismiss();
		if(activity.eulaWebView != null) {
			activity.eulaWebView.setWebViewClient(null);//remove the browser webview client
			activity.eulaWebView = null;
			
		}
		NotificationController.startNotificationService(activity.getApplicationContext());
		DCIApplication.refreshWidgets(activity);
		
		MyCastActivity.showLocationDialog = prefs.getBoolean("SHOW_DIALOG_ENABLE_LOCATION_PROVIDERS", true);
		activity.registerLocationReceiver();	     
		
		DCIApplication.getLocationDetector().startDetection(false);

	}

	private SharedPreferences prefs;
	private MyCastActivity activity;
}
