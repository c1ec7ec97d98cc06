/*
 * Feeds a location list whose entries are, in order, an add-location row, a header, the mobile
 * location, a second header, then the recent locations. getItemViewType turns those positions into
 * five view types, and getView uses the type to pick a layout and a binding. Each location row is
 * first filled from content-provider queries for current conditions and alerts. Content observers,
 * built with the adapter, item, holder and view, are then registered on that same data. Observers
 * are tracked both adapter-wide and per row, so a recycled row drops its old ones and
 * unregisterObservers drops the rest. reloadItems rebuilds the entries and removeLocation deletes
 * one.
 */
package com.dalnetec.location;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetec.DCIApplication;
import com.dalnetec.alerts.AlertSeverity;
import com.dalnetec.alerts.AlertSummary;
import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.CurrentsContract;
import com.dalnetec.weather.SevereContract;
import com.dalnetec.weather.WeatherManager;
import com.dalnetec.widget.ToggleLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

final public class LocationListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * Package-visible so helper classes can reach resources through the adapter; it holds the
	 * application context, not the one passed in.
	 */
	Context context = null;
	/**
	 * Formats condition codes for drawable names; US locale and at least three integer digits give
	 * zero-padded codes.
	 */
	private NumberFormat numberFormat = null;
	/**
	 * Mixes String labels and SavedLocation entries; reloadItems fixes their order, and
	 * getItemViewType depends on that order.
	 */
	private ArrayList items = null;
	/**
	 * Holds every content observer registered in getView. Each bind adds new ones and drops those
	 * its row had for an earlier location; they stay registered until unregisterObservers runs.
	 */
	private final ArrayList observers = new ArrayList();
	LocationResultListener listener;
	
	public LocationListAdapter(Context context){
		// The inflater comes from the given context, but only the application context is kept
		// afterwards.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMinimumIntegerDigits(3);
        this.context = context.getApplicationContext();
		items = new ArrayList();
		// reloadItems reads this.context, so it must run after the context is assigned above.
		reloadItems();
	}
	
	/**
	 * Shows temperature and a condition icon, or clears both when there are no conditions;
	 * invalidating the view makes the row redraw.
	 */
	final void bindCurrentConditions(CurrentConditions conditions, LocationRowHolder holder, View view) {
		if (conditions != null) {
			holder.temperatureView.setText(WeatherUnits.formatTemperatureWithUnit(conditions.getTemp()));
			// Worked example: a condition code of 5 gives "condition005", and 42 gives
			// "condition042".
			String imageResourceName = "condition" + numberFormat.format(conditions.getWxTypeCode());
        	Resources res = context.getResources();
        	// The icon is looked up by that name at run time among the app's drawables, not
        	// through a compile-time R constant.
        	int iconId = res.getIdentifier(imageResourceName, "drawable", context.getPackageName());
        	holder.iconView.setImageResource(iconId);
        	holder.temperatureView.setTextColor(Color.BLACK);
        	holder.nameView.setTextColor(Color.BLACK);
		} else {
			// With no conditions the temperature is blanked and a placeholder icon shown; the text
			// colours are left as they were.
			holder.temperatureView.setText("");
			holder.iconView.setImageResource(R.drawable.temp_no_condition);
		}
		view.invalidate();
	}
	
	/**
	 * Shows the alert marker only for a summary with warnings or watches; warnings take
	 * precedence, so a summary with both gets the warning colour.
	 */
	static void bindAlertSummary(AlertSummary summary, LocationRowHolder holder, View view) {
		if (summary != null && summary.hasWarningsOrWatches()) {
			holder.alertView.setVisibility(View.VISIBLE);
			if (summary.getWarningCount() > 0) {	
				holder.alertView.setTextColor(AlertSeverity.WARNING.getColor());
			} else if (summary.getWatchCount() > 0) {
				holder.alertView.setTextColor(AlertSeverity.WATCH.getColor());
			}
		} else {
			holder.alertView.setVisibility(View.GONE);
		}
		view.invalidate();
	}
	
	/**
	 * Called when the location menu popup is dismissed; after this no row receives updates until
	 * getView binds it again.
	 */
	public final void unregisterObservers() {
		for (Object o : observers) {
			this.context.getContentResolver().unregisterContentObserver((ContentObserver) o);
		}
		// Clearing keeps the list from unregistering the same observers again on a later call.
		observers.clear();
	}
	
	/**
	 * Unregisters the observers a recycled row got for the location it showed before, so they no
	 * longer write into it.
	 */
	private void unregisterRowObservers(LocationRowHolder holder) {
		for (Object o : holder.observers) {
			observers.remove(o);
			this.context.getContentResolver().unregisterContentObserver((ContentObserver) o);
		}
		holder.observers.clear();
	}
	
	public final void setListener(LocationResultListener listener) {
		this.listener = listener;
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewGroup) {
		HeaderViewHolder headerHolder;
		LocationRowHolder rowHolder;
		// Position fixes the type: 0 is the add row, 1 and 3 are headers, 2 is the mobile location
		// and 4 covers every later position.
		int viewType = getItemViewType(position);
		int layoutId;

		// only inflate the view if null
		if(view == null) {
			// The list only hands back a recycled view of the same type, so the tag cast in the
			// second switch matches the holder made here.
			switch(viewType) {
				// The add row gets no holder and is not populated below.
				case 0:
					layoutId = R.layout.location_list_add_location_item;
					view = inflater.inflate(layoutId, null);
					break;
				case 1:
					layoutId = R.layout.list_header_item;
					view = inflater.inflate(layoutId, null);
					headerHolder = new HeaderViewHolder(this);
					headerHolder.label = (TextView) view.findViewById(R.id.list_header_text);
					view.setTag(headerHolder);
					break;
				case 2:
					layoutId = R.layout.location_list_item;
					view = inflater.inflate(layoutId, null);
					rowHolder = new LocationRowHolder(this);
					rowHolder.iconView = (ImageView) view.findViewById(R.id.location_condition_imageview);
					rowHolder.alertView = (TextView) view.findViewById(R.id.location_alert_textview);
					rowHolder.nameView = (TextView) view.findViewById(R.id.location_name_textview);
					rowHolder.descriptionView = (TextView) view.findViewById(R.id.location_description_textview);
					rowHolder.temperatureView = (TextView) view.findViewById(R.id.location_temperature_textview);
					view.setTag(rowHolder);
					break;
				case 3:
					layoutId = R.layout.list_header_item;
					view = inflater.inflate(layoutId, null);
					headerHolder = new HeaderViewHolder(this);
					headerHolder.label = (TextView) view.findViewById(R.id.list_header_text);
					view.setTag(headerHolder);
					break;
				case 4:
					layoutId = R.layout.location_list_item;
					view = inflater.inflate(layoutId, null);
					rowHolder = new LocationRowHolder(this);
					rowHolder.iconView = (ImageView) view.findViewById(R.id.location_condition_imageview);
					rowHolder.alertView = (TextView) view.findViewById(R.id.location_alert_textview);
					rowHolder.nameView = (TextView) view.findViewById(R.id.location_name_textview);
					rowHolder.descriptionView = (TextView) view.findViewById(R.id.location_description_textview);
					rowHolder.temperatureView = (TextView) view.findViewById(R.id.location_temperature_textview);
					view.setTag(rowHolder);
					break;
			} 
		} 

		// Populate the controls
		switch(viewType) {
			// The header text comes from a string resource, not from the label string stored in
			// items.
			case 1:
					headerHolder = (HeaderViewHolder)view.getTag();
					headerHolder.label.setText(R.string.my_location_name);
				break;
			case 2:
					// populate the row data
					SavedLocation item = (SavedLocation)getItem(position);

					rowHolder = (LocationRowHolder)view.getTag();
					// Must run before the new observers are added, so the row's list holds only
					// observers for the location it now shows.
					unregisterRowObservers(rowHolder);
					rowHolder.nameView.setText(item.getName());
					rowHolder.descriptionView.setText(item.getDisplayName());
					
					// set up condition & alert observers
					rowHolder.alertView.setVisibility(View.GONE);
					// A new observer is registered on every bind and recorded, for the adapter and
					// the row, for unregisterObservers. The cursor then supplies the initial values.
					CurrentsObserver currentsObserver = new CurrentsObserver(this, new Handler(), item, rowHolder, view);
					observers.add(currentsObserver);
					rowHolder.observers.add(currentsObserver);
					// Current conditions are watched by station id as a path segment; the false
					// flag leaves URIs below it unwatched.
					context.getContentResolver().registerContentObserver(
							Uri.withAppendedPath(CurrentsContract.contentUri, item.getStationId()), false, currentsObserver);
					Cursor currentsCursor = context.getContentResolver().query(
							Uri.withAppendedPath(CurrentsContract.contentUri, item.getStationId()), null, null, null, null);
					// When there is no row, the view is cleared of what it last showed.
					if (currentsCursor.moveToFirst()) {
						CurrentConditions conditions = new CurrentConditions();
						conditions.restoreFrom(context.getContentResolver(), currentsCursor);
						bindCurrentConditions(conditions, rowHolder, view);
					} else {
						bindCurrentConditions(null, rowHolder, view);
					}
					currentsCursor.close();
					AlertsObserver alertsObserver = new AlertsObserver(this, new Handler(), item, rowHolder, view);
					observers.add(alertsObserver);
					rowHolder.observers.add(alertsObserver);
					// Alerts are watched on the severe URI with the location's row id appended,
					// while the initial query below uses WeatherManager.severeUri.
					context.getContentResolver().registerContentObserver(
							ContentUris.withAppendedId(SevereContract.contentUri, item.getRowId().intValue()), false, alertsObserver);
					Cursor severeCursor = context.getContentResolver().query(WeatherManager.severeUri(item, false), null, null, null, null);
					// With no row here, bindAlertSummary is not called and the alert view stays
					// hidden from the setVisibility(GONE) above, so a recycled row never keeps the
					// previous location's alert.
					if (severeCursor.moveToFirst()) {
						AlertSummary summary = new AlertSummary();
						summary.restoreFrom(context.getContentResolver(), severeCursor);
						bindAlertSummary(summary, rowHolder, view);
					}
					// After this the mobile row only gets a fixed menu icon; unlike recent rows it
					// gets no menu or button listeners here.
					severeCursor.close();
					
					((ImageView)view.findViewById(R.id.location_list_menu_button)).setImageDrawable(context.getResources().getDrawable(R.drawable.action_mylocation));
				break;
			case 3:
					headerHolder = (HeaderViewHolder)view.getTag();
					headerHolder.label.setText(R.string.recent_locations_title);
				break;
			case 4:
					// populate the row data
					SavedLocation recentItem = (SavedLocation)getItem(position);

					rowHolder = (LocationRowHolder)view.getTag();
					unregisterRowObservers(rowHolder);
					rowHolder.nameView.setText(recentItem.getName());
					rowHolder.descriptionView.setText(recentItem.getDisplayName());
					
					// set up condition & alert observers
					rowHolder.alertView.setVisibility(View.GONE);
					// Same observer setup and initial queries as the mobile row, keyed on this
					// recent location's station id and row id.
					CurrentsObserver recentCurrentsObserver = new CurrentsObserver(this, new Handler(), recentItem, rowHolder, view);
					context.getContentResolver().registerContentObserver(Uri.withAppendedPath(CurrentsContract.contentUri, recentItem.getStationId()), false, recentCurrentsObserver);
					observers.add(recentCurrentsObserver);
					rowHolder.observers.add(recentCurrentsObserver);
					Cursor recentCurrentsCursor = context.getContentResolver().query(Uri.withAppendedPath(CurrentsContract.contentUri, recentItem.getStationId()), null, null, null, null);
					if (recentCurrentsCursor.moveToFirst()) {
						CurrentConditions conditions = new CurrentConditions();
						conditions.restoreFrom(context.getContentResolver(), recentCurrentsCursor);
						bindCurrentConditions(conditions, rowHolder, view);
					} else {
						bindCurrentConditions(null, rowHolder, view);
					}
					recentCurrentsCursor.close();
					AlertsObserver recentAlertsObserver = new AlertsObserver(this, new Handler(), recentItem, rowHolder, view);
					observers.add(recentAlertsObserver);
					rowHolder.observers.add(recentAlertsObserver);
					context.getContentResolver().registerContentObserver(
								ContentUris.withAppendedId(SevereContract.contentUri, recentItem.getRowId().intValue()), false, recentAlertsObserver);
					Cursor recentSevereCursor = context.getContentResolver().query(WeatherManager.severeUri(recentItem, false), null, null, null, null);
					if (recentSevereCursor.moveToFirst()) {
						AlertSummary summary = new AlertSummary();
						summary.restoreFrom(context.getContentResolver(), recentSevereCursor);
						bindAlertSummary(summary, rowHolder, view);
					}
					recentSevereCursor.close();

					ImageView menuButton = (ImageView)view.findViewById(R.id.location_list_menu_button);
					ToggleLayout menuView = (ToggleLayout)view.findViewById(R.id.location_item_menu);
					// A recycled row may still have its menu open, so the arrow icon is chosen
					// from the toggle layout's current state.
					if(menuView.isOpen()) {
						menuButton.setImageDrawable(context.getResources().getDrawable(R.drawable.location_more_icon_open_selector));
					}
					else {
						menuButton.setImageDrawable(context.getResources().getDrawable(R.drawable.location_more_icon_closed_selector));
					}
					// Listeners are replaced on every bind so they act on the location this row
					// now shows.
					menuButton.setOnClickListener(
							new ToggleArrowListener(this, menuButton, menuView));
					Button rename = (Button)menuView.findViewById(R.id.location_rename_button);
					rename.setOnClickListener(new LocationSelectListener(this, recentItem , menuView));
					Button delete = (Button)menuView.findViewById(R.id.location_delete_button);
					// DeleteOnMenuClosedListener removes the location only after the menu reports it has
					// closed.
					delete.setOnClickListener(new ToggleCollapseListener(this, menuView, recentItem));
				break;
			default:
				break;
		}
		view.invalidate();
		return view;
	}

	@Override
	public final int getViewTypeCount() {
		// Must cover every value getItemViewType returns, which is 0 through 4.
		return 5;
	}
		
	@Override
	public final int getItemViewType(int position) {
		int returnVal = 0;

		// Worked example: position 7 falls to the default and gets type 4, like every recent
		// location.
		switch(position) {
			case 0:
				returnVal = 0;
				break;
			case 1:
				returnVal = 1;
				break;
			case 2:
				returnVal = 2;
				break;
			case 3:
				returnVal = 3;
				break;
			default:
				returnVal = 4;
				break;
		}
		
		return returnVal;
	}

	@Override
	public final boolean isEnabled(int position) {
		// The two header rows cannot be clicked or selected.
		return position != 1 && position != 3;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		// False tells the list to ask isEnabled per position, which is how the headers are
		// excluded.
		return false;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is the position, so ids shift for later entries when one is removed.
		return position;
	}
	
	public final void removeLocation(SavedLocation loc){
        // The provider is updated first; the adapter's own list is then brought in line.
        DCIApplication.getLocationProvider().removeLocation(loc);

        //Remove from the adapter, matched by row id since two entries may share a city
        int selection = items.size() - 1;
        // Scans back from the end; the instanceof check skips the String labels, and the match is
        // on row id, so the last entry with that row id is removed. Example: removing row id 7
        // from [..., id 3, id 7] stops at the last index.
        while (selection >= 0 && !(items.get(selection) instanceof SavedLocation && loc.getRowId().equals(((SavedLocation)items.get(selection)).getRowId()))) {
            selection--;
        }

        // A selection of -1 means no entry matched, and the list stays unchanged.
        if(selection >= 0 && selection < items.size()){
            this.items.remove(selection);
            notifyDataSetChanged();
        }
	}

	public final void reloadItems() {
		// Entries are re-added in the fixed order getItemViewType expects.
		items.clear();

		// This label is never shown: the add row's layout is inflated without reading its item.
		items.add("Add New Location");
		items.add(this.context.getResources().getString(R.string.mobile_location_title));
		// The mobile location sits at position 2 and is bound as type 2.
		items.add(DCIApplication.getLocationProvider().getMobileLocation());
		items.add(this.context.getResources().getString(R.string.recent_locations_title));
		items.addAll(DCIApplication.getLocationProvider().getLocations());

		// Tells the list to rebind every visible row, which re-registers their observers.
		this.notifyDataSetChanged();
	}
	
}
