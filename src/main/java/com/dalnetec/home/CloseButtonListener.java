/*
 * Removes a home item from the dashboard when its close button is clicked during editing. It hides
 * the item's controls, drops its slot and asks the dashboard to lay itself out again.
 */
package com.dalnetec.home;

import android.view.View;

final class CloseButtonListener implements View.OnClickListener {
    private DashboardView dashboard = null;
    private HomeItem item = null;

    CloseButtonListener(DashboardView dashboard, HomeItem item){
        this.dashboard = dashboard;
        this.item = item;
    }

    @Override
    public final void onClick(View v){
        // Clicks outside editing mode are ignored. Controls are hidden before the slot is removed
        // and the layout is redone.
        if(dashboard.isEditing()){ // Close button clicked

        	item.setControlsVisible(false);
			dashboard.removeSlot(item);

            dashboard.requestRelayout();
        }
    }
}
