/*
 * Map widget provider whose behaviour all comes from DCIMapWidgetProvider.
 */
package com.dalnetec.mycast.full;

import com.dalnetec.DCIMapWidgetProvider;

public class MyCastMapWidgetProvider extends DCIMapWidgetProvider {
	public MyCastMapWidgetProvider() {
		super();
	}
}
