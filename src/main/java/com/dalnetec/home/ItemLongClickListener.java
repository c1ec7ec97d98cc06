package com.dalnetec.home;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {
	
	private DashboardView dashboard = null;
	private HomeItem item			= null;
	
	ItemLongClickListener(DashboardView dashboard, HomeItem item){
		this.dashboard = dashboard;
		this.item = item;
	}
	
	@Override
	public final boolean onLongClick(View view) {
		// While editing the event is left unconsumed. Otherwise the drag start is posted and the
		// long click is consumed.
		if(dashboard.isEditing()){
			return false;
		}
		
		dashboard.postStartDrag(this.item);
		return true;
	}

}
