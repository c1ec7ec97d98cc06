package com.dalnetec.location;

import android.view.View;
import android.widget.AdapterView;

final class SearchResultClickListener implements AdapterView.OnItemClickListener {

	private LocationSearchActivity activity;
	private LocationSearchAdapter adapter;
	
	SearchResultClickListener(LocationSearchActivity activity, LocationSearchAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View arg1, int position, long id) {
		// Selecting a result closes dialog 5 and shows dialog 1. It then starts a station lookup
		// whose result goes to the add-location callback.
		SavedLocation loc = (SavedLocation) adapter.getItem(position);
		activity.query = loc.getDisplayName();	
		activity.dismissDialog(5);
		activity.showDialog(1);
		activity.addTask = new LocationLookupTask();
		activity.addTask.setListener(activity.createAddLocationCallback());
		activity.addTask.execute(new SavedLocation[]{loc});
	}

}
