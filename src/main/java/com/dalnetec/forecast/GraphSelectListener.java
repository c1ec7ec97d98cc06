package com.dalnetec.forecast;

import android.content.DialogInterface;

final class GraphSelectListener implements DialogInterface.OnClickListener {
	private GraphSelectDialogListener owner;
	
	GraphSelectListener(GraphSelectDialogListener owner) {
		this.owner = owner;
	}	
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// The index of the chosen item in the graph list is passed on as the graph id.
		owner.activity.showGraph(whichButton);
	}		
}
