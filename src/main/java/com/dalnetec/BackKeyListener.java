package com.dalnetec;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Lets Back step through the help web view's history while it has any.
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
    private DCIActivity activity;
	
	BackKeyListener(DCIActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handled = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.activity.helpWebView.canGoBack()) {
			// One press sends a key-down and a key-up: both are taken, and only the key-down steps
			// back a page.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				this.activity.helpWebView.goBack();
			}
			handled = true;
		}

		// Returning false when there is no history leaves the dialog's normal Back handling in
		// place.
		return handled;
	}

}
