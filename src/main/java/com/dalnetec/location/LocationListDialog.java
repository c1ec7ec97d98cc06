/*
 * Shows the saved locations in a full-height popup list anchored to a view and turns row taps into
 * actions on the application's location provider. The adapter is built on the application context
 * and reports back through onResult, which passes the location to the hosting DCIActivity. Each
 * row that acts dismisses the popup first.
 */
package com.dalnetec.location;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.dalnetec.DCIActivity;
import com.dalnetec.DCIApplication;
import com.dalnetec.mycast.full.R;
import com.dalnetec.widget.PopupDialog;

import java.text.NumberFormat;

/**
 * Popup that displays the list of saved locations. The first row starts a
 * search, the third opens the location editor and the rows from the fourth on
 * select a saved location.
 * 
 */
public final class LocationListDialog extends PopupDialog implements OnItemClickListener, LocationResultListener {
	private Activity activity;
	private ListView listView;
	private NumberFormat numberFormat;
	LocationListAdapter adapter;
	private final boolean selectEnabled = true;

	public LocationListDialog(View parent, Activity activity) {
		super(parent);
		
		this.activity = activity;
		setHeight(WindowManager.LayoutParams.FILL_PARENT);

		numberFormat = NumberFormat.getInstance();
		// With at least three integer digits, 7 is formatted as "007".
		numberFormat.setMinimumIntegerDigits(3);
		
		LayoutInflater inflater = (LayoutInflater) anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.locations_layout, null);
		
		this.setContentView(contentView);
		
		listView = (ListView) contentView.findViewById(R.id.locations_list_view);
		
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setItemsCanFocus(true);
		
		adapter = new LocationListAdapter(anchorView.getContext().getApplicationContext());
		adapter.setListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.requestFocus();

		this.setOnDismissListener(new MenuDismissListener(this));
	}
	
	@Override
	protected final void refresh() {
		// Reloads the adapter's items so the list shows the current saved locations.
		adapter.reloadItems();
	}

	@Override
	public final void onResult(SavedLocation location) {
		((DCIActivity)activity).setCurrentLocation(location);
		activity.showDialog(58);
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Row 0 opens the activity's search, row 2 selects the mobile location, and rows 3 and
		// above are saved locations. Row 1 matches no branch, so tapping it leaves the popup open.
		if (position == 0){
			this.dismiss();
			activity.onSearchRequested();
		}else if (position == 2){
			this.dismiss();
			DCIApplication.getLocationProvider().selectMobileLocation();
		}else if (position >= 3){
			this.dismiss();
			SavedLocation location = (SavedLocation) adapter.getItem(position);
			// selectEnabled is a constant true, so every tap on a saved location selects it.
			if (selectEnabled){
				DCIApplication.getLocationProvider().selectLocation(location);
			}
		}
	}
}
