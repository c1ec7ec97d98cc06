/*
 * Preferences screen based on DCIPreferences; its one change is to name
 * MyCastThemeColorListActivity when the base class asks for its theme colour list activity.
 */
package com.dalnetec.mycast.full;

import android.os.Bundle;

import com.dalnetec.DCIPreferences;

public class MyCastPreferences extends DCIPreferences {

	// Override DCIPreferences
	@Override
	protected final Class getThemeColorListActivityClass() {
		return MyCastThemeColorListActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
