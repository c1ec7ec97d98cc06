/*
 * On click, opens a dialog listing the graph names from a string array; a separate dialog listener
 * passes the chosen index on to the activity.
 */
package com.dalnetec.forecast;

import android.app.AlertDialog;
import android.view.View;

import com.dalnetec.mycast.full.R;

final class GraphSelectDialogListener implements View.OnClickListener {
	/**
	 * Package-private so the item listener can reach the activity.
	 */
	final ForecastActivity activity;

	GraphSelectDialogListener(ForecastActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onClick(View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("Select Graph:");
		String items[] = activity.getResources().getStringArray(R.array.forecast_graph_items);
		// Choosing an item passes its index in forecast_graph_items to the activity's
		// showGraph.
		dialog.setItems(items, new GraphSelectListener(this));
		dialog.create().show();
	}		
}
