/*
 * Handles a pick in the add-item dialog: the entry at the chosen index is added, the dashboard
 * scrolls to the bottom, the dialog closes and all items refresh.
 */
package com.dalnetec.home;

import android.content.DialogInterface;

import java.util.ArrayList;

final class ItemChoiceListener implements DialogInterface.OnClickListener{

    private DashboardController controller = null;
    private ArrayList choices = null;
    
    ItemChoiceListener(DashboardController controller, ArrayList choices){
        this.controller = controller;
        this.choices = choices;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which){
        // Every entry the dialog can pick must be a HomeItem, or this cast fails.
        controller.addWidget((HomeItem)choices.get(which));
        controller.scrollToBottom();
        dialog.dismiss();
        controller.refreshAll();
    }
    
}
