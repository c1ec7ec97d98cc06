package com.dalnetec.home;

import com.dalnetec.WeatherTheme;

final class DrawerUpdateRunnable implements Runnable {
	
	private DashboardDrawer drawer = null;
	private WeatherTheme style = null;
	
	DrawerUpdateRunnable(DashboardDrawer drawer, WeatherTheme style){
		this.drawer = drawer;
		this.style = style;
	}
	
	@Override
	public final void run(){
		// A null style changes nothing.
		if(style != null){
			drawer.dashHandle.setBackgroundDrawable(style.getBackgroundSelector());
            drawer.widgetControl.setBackgroundDrawable(style.getGradientDrawable());
            if(drawer.dashboard != null){
            	// The default background is always updated. The current background color changes
            	// only when the dashboard isn't editing.
            	drawer.dashboard.setDefaultBackground(style.getTopColor());
            	if(!drawer.dashboard.isEditing()){
            		drawer.dashboard.setBackgroundColor(style.getTopColor());
            	}
            }
		}
	}
	
}
