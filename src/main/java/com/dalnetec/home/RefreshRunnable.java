/*
 * When run, lays out the dashboard's current slots list again through layoutSlots.
 */
package com.dalnetec.home;

final class RefreshRunnable implements Runnable {
	
	private DashboardView dashboard = null;
	
	RefreshRunnable(DashboardView dashboard){
		this.dashboard = dashboard;
	}
	
	@Override
	public final void run(){
		dashboard.layoutSlots(dashboard.slots);
	}
	
}
