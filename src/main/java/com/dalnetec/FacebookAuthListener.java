package com.dalnetec;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.a.a.b;
import com.a.a.d;

/**
 * Callbacks for an authorization attempt. Only the one taking a Bundle continues on to posting.
 */
final class FacebookAuthListener implements com.a.a.g {

	private DCIActivity activity;
	
	FacebookAuthListener(DCIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void a() {
		Log.i("DCIActivity", "facebook auth onCancel()");
	}

	@Override
	public final void a(Bundle values) {
		Log.i("DCIActivity", "facebook auth onComplete() : " + values.toString());
        // A missing access_token or expires_in key yields null, which is passed on unchanged.
        this.activity.facebook.b(values.getString("access_token"));
        this.activity.facebook.a(values.getString("expires_in"));
        com.a.a.h.a(this.activity.facebook, this.activity);
        // Posting happens only after the token and expiry have been handed over and the call above
        // has run.
        this.activity.postToFacebook(((DCIActivity) this.activity).pendingMessage);
	}

	@Override
	public final void a(b dialogError) {
		Log.i("DCIActivity", "facebook auth onError() : " + dialogError.getMessage());
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.activity, "Unable to authorize facebook. " 
				+ dialogError.getMessage(), 1).show();
	        
	}

	@Override
	public final void a(d facebookError) {
		Log.i("DCIActivity", "facebook auth onFacebookError() : " + facebookError.getMessage());
        Toast.makeText(this.activity, "Unable to authorize facebook. " 
                + facebookError.getMessage(), 1).show();
	}

}
