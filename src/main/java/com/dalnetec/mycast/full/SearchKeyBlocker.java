/*
 * Dialog key listener that consumes the search key by returning true for it and returns false for
 * every other key, so those reach the dialog's normal handling.
 */
package com.dalnetec.mycast.full;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyBlocker implements DialogInterface.OnKeyListener {
	SearchKeyBlocker(MyCastActivity activity) {
		this.activity = activity;
	}

	// Implement OnKeyListener
	@Override
	public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
	private MyCastActivity activity;
}
