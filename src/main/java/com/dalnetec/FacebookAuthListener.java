/*
 * Receives the result of the Facebook authorization dialog for DCIActivity. On success it sets the
 * returned access token and expiry on the activity's Facebook object, saves the session through
 * SessionStore, and then posts the activity's pending message. A failure is logged and shown in a
 * long toast, and a cancel is only logged.
 */
package com.dalnetec;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionStore;

final class FacebookAuthListener implements Facebook.DialogListener {

	private DCIActivity activity;
	
	FacebookAuthListener(DCIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel() {
		Log.i("DCIActivity", "facebook auth onCancel()");
	}

	@Override
	public final void onComplete(Bundle values) {
		Log.i("DCIActivity", "facebook auth onComplete() : " + values.toString());
        // The token and expiry are set and saved before the pending message is posted, so the post
        // runs only after authorization has been recorded.
        this.activity.facebook.setAccessToken(values.getString("access_token"));
        this.activity.facebook.setAccessExpiresIn(values.getString("expires_in"));
        SessionStore.save(this.activity.facebook, this.activity);
        this.activity.postToFacebook(this.activity.pendingMessage);
	}

	@Override
	public final void onError(DialogError dialogError) {
		// Neither error path retries or clears pendingMessage; it is left as it was.
		Log.i("DCIActivity", "facebook auth onError() : " + dialogError.getMessage());
		Toast.makeText(this.activity, "Unable to authorize facebook. " 
				+ dialogError.getMessage(), Toast.LENGTH_LONG).show();
	        
	}

	@Override
	public final void onFacebookError(FacebookError facebookError) {
		Log.i("DCIActivity", "facebook auth onFacebookError() : " + facebookError.getMessage());
        Toast.makeText(this.activity, "Unable to authorize facebook. " 
                + facebookError.getMessage(), Toast.LENGTH_LONG).show();
	}

}
