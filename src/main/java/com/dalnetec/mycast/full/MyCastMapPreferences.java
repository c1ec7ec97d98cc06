/*
 * Map preferences screen that adds nothing to DCIMapPreferences; onCreate only calls the base.
 */
package com.dalnetec.mycast.full;

import android.os.Bundle;

import com.dalnetec.DCIMapPreferences;

public class MyCastMapPreferences extends DCIMapPreferences {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
