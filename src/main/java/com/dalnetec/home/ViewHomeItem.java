package com.dalnetec.home;

import android.content.Context;
import android.view.View;

public abstract class ViewHomeItem extends HomeItem {

	private boolean snapshotEnabled = false;
	protected View contentView = null;


	public ViewHomeItem(Context context, DashboardController controller){
		super(context, controller);
	}

	/** Builds contentView */
	protected abstract void buildContent();
	/** Perform group-specific action on activation of item */
	protected abstract void onActivate();

	@Override
	protected void onItemClick(){
		// Activation is suppressed while the dash is being edited.
		if(!controller.isEditing()){
			this.onActivate();
		}
	}

	public final void setSnapshotEnabled(boolean enabled){
		snapshotEnabled = enabled;
	}

	@Override
	protected final boolean usesSnapshot(){
		return snapshotEnabled;
	}

	@Override
	protected final View createContent(){
		// Content is built once and reused. buildContent must assign contentView, or null is
		// returned.
		if(contentView == null){
			this.buildContent();
		}
		return contentView;
	}
	
}
