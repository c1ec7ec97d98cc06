/*
 * Receives the outcome of a Facebook post dialog. Success and cancel are only logged, while dialog
 * and connection errors are logged and also shown to the user in a long toast.
 */
package com.dalnetec;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

final class FacebookPostListener implements Facebook.DialogListener {

	private DCIActivity activity;
	
	FacebookPostListener(DCIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel() {
		Log.i("DCIActivity", "facebook post onCancel()");
	}

	@Override
	public final void onComplete(Bundle values) {
		// The result bundle is only written to the log; nothing else reads it.
		Log.i("DCIActivity", "facebook post onComplete() : " + values.toString());
	}

	@Override
	public final void onError(DialogError dialogError) {
		Log.i("DCIActivity", "facebook post onError() : " + dialogError.getMessage());
		// The toast prefix depends on the kind of error: a dialog error is reported here, and a
		// FacebookError gets the connect prefix below.
		Toast.makeText(this.activity, "facebook dialog error: " + dialogError.getMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onFacebookError(FacebookError facebookError) {
		Log.i("DCIActivity", "facebook  onFacebookError() : " + facebookError.getMessage());
        Toast.makeText(this.activity, "facebook connect error: " + facebookError.getMessage(), Toast.LENGTH_LONG).show();
	}

}
