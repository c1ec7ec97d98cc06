/*
 * Declares a broadcast receiver whose onReceive does nothing, so any broadcast it receives is
 * ignored.
 */
package com.dalnetec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// this receiver is a no-op
public class ProgressReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
