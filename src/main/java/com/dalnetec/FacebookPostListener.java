package com.dalnetec;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.a.a.b;
import com.a.a.d;

/**
 * Callbacks for a post attempt. Each one logs, and only the two error callbacks show a message to
 * the user.
 */
final class FacebookPostListener implements com.a.a.g {

	private DCIActivity activity;
	
	FacebookPostListener(DCIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void a() {
		Log.i("DCIActivity", "facebook post onCancel()");
	}

	@Override
	public final void a(Bundle values) {
		Log.i("DCIActivity", "facebook post onComplete() : " + values.toString());
	}

	@Override
	public final void a(b dialogError) {
		Log.i("DCIActivity", "facebook post onError() : " + dialogError.getMessage());
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.activity, "facebook dialog error: " + dialogError.getMessage(), 1).show();
	}

	@Override
	public final void a(d facebookError) {
		Log.i("DCIActivity", "facebook  onFacebookError() : " + facebookError.getMessage());
        Toast.makeText(this.activity, "facebook connect error: " + facebookError.getMessage(), 1).show();
	}

}
