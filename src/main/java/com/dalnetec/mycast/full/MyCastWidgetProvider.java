/*
 * Home widget provider whose behaviour all comes from DCIWidgetProvider.
 */
package com.dalnetec.mycast.full;

import com.dalnetec.DCIWidgetProvider;

public class MyCastWidgetProvider extends DCIWidgetProvider {

	public MyCastWidgetProvider() {
		super();
	}
	
}
