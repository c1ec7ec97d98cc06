/*
 * Applies a theme to the drawer when run: the handle gets the theme's background selector, the
 * widget control its gradient, and the dashboard, if present, the theme's top colour.
 */
package com.dalnetec.home;

import com.dalnetec.WeatherTheme;

final class DrawerUpdateRunnable implements Runnable {
	
	private DashboardDrawer drawer = null;
	private WeatherTheme theme = null;
	
	DrawerUpdateRunnable(DashboardDrawer drawer, WeatherTheme theme){
		this.drawer = drawer;
		this.theme = theme;
	}
	
	@Override
	public final void run(){
		// A null theme changes nothing.
		if(theme != null){
			drawer.dashHandle.setBackgroundDrawable(theme.getBackgroundSelector());
            drawer.widgetControl.setBackgroundDrawable(theme.getGradientDrawable());
            if(drawer.dashboard != null){
            	drawer.dashboard.setDefaultBackground(theme.getTopColor());
            	// While editing, only the default background is updated and the shown background
            	// colour stays as it is.
            	if(!drawer.dashboard.isEditing()){
            		drawer.dashboard.setBackgroundColor(theme.getTopColor());
            	}
            }
		}
	}
	
}
