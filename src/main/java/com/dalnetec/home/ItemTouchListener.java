/*
 * While the dashboard is editing, every touch on an item is consumed, so the view's own click and
 * long-click handling does not run; otherwise touches pass through.
 */
package com.dalnetec.home;

import android.view.MotionEvent;
import android.view.View;

final class ItemTouchListener implements View.OnTouchListener {
    
    private DashboardView dashboard = null;
    
    ItemTouchListener(DashboardView dashboard){
        this.dashboard = dashboard;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return dashboard.isEditing();
    }
}
