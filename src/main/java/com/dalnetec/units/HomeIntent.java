/*
 * Builds an Intent whose action is the home_intent string resource, read through the given
 * activity.
 */
package com.dalnetec.units;

import android.app.Activity;
import android.content.Intent;

import com.dalnetec.mycast.full.R;

public final class HomeIntent {

	public static Intent newHomeIntent(Activity activity) {
		String action = activity.getString(R.string.home_intent);
		return new Intent(action);
	}
}
