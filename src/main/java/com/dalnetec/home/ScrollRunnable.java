/*
 * Runnable that, when run, scrolls the given DashboardView vertically toward its end and keeps the
 * horizontal offset at 0.
 */
package com.dalnetec.home;

final class ScrollRunnable implements Runnable {
	
	/**
	 * Set once in the constructor; run does not check it for null.
	 */
	private DashboardView dashboard = null;
	
	ScrollRunnable(DashboardView dashboard){
		this.dashboard = dashboard;
	}
	
	@Override
	public final void run(){
		// Scrolls to the end of the laid-out rows; the scroll view clamps the offset.
		dashboard.scrollTo(0, 9999);
	}
	
}
