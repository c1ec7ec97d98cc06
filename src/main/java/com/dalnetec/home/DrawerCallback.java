/*
 * Forwards each theme change to the dashboard drawer it was built with, through that drawer's
 * notifyChanged.
 */
package com.dalnetec.home;

import com.dalnetec.ThemeListener;
import com.dalnetec.WeatherTheme;

final class DrawerCallback implements ThemeListener {
	
	private DashboardDrawer drawer = null;
	
	DrawerCallback(DashboardDrawer drawer){
		this.drawer = drawer;
	}
	
	@Override
	public final void onThemeChanged(WeatherTheme theme){
		drawer.notifyChanged(theme);
	}
	
}
