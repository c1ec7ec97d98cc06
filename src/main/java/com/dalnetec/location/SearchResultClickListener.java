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
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Selecting a result closes the results and shows the adding dialog. It then starts a
		// station lookup whose result goes to the add-location callback.
		SavedLocation loc = (SavedLocation) adapter.getItem(position);
		activity.query = loc.getDisplayName();	
		activity.dismissDialog(LocationSearchActivity.DIALOG_SEARCH_RESULTS);
		activity.showDialog(LocationSearchActivity.DIALOG_ADDING_LOCATION);
		activity.addTask = new LocationLookupTask();
		activity.addTask.setListener(activity.createAddLocationCallback());
		activity.addTask.execute(new SavedLocation[]{loc});
	}

}
