package com.dalnetec.home;

final class ItemSelectRunnable implements Runnable {
	
	private DashboardView dashboard	= null;
	private HomeItem item			= null;
	private boolean cancelled;
	
	ItemSelectRunnable(DashboardView dashboard, HomeItem item){
		this.dashboard = dashboard;
		this.item = item;
	}
	
	@Override
	public final void run(){
		// The dragged slot must be set before startDrag runs and before it is locked.
		dashboard.draggedSlot = this.item;

		dashboard.startDrag();
		dashboard.draggedSlot.setLocked(true);
		
		// The drag view and relayout happen only when a touch view exists.
		if(dashboard.touchView != null){
			dashboard.touchView.setAnchorView(dashboard.draggedSlot.getView(true));
			dashboard.requestRelayout();
		}

	}
	
}
