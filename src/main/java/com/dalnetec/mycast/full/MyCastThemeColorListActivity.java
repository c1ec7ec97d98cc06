/*
 * Theme colour list screen that inherits everything from DCIThemeColorListActivity; its onCreate
 * just calls the base.
 */
package com.dalnetec.mycast.full;

import android.os.Bundle;

import com.dalnetec.DCIThemeColorListActivity;

public class MyCastThemeColorListActivity extends DCIThemeColorListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
