/*
 * Takes a location search from a search intent through to a saved location by means of numbered
 * dialogs. handleSearchIntent refuses when 30 locations are already saved; otherwise it starts an
 * AddressSearchTask under the searching dialog. SearchResultCallback stores the resulting
 * PoiParser and swaps in the results dialog, whose rows go to SearchResultClickListener, and
 * AddLocationCallback finishes the add. Across a configuration change, the tasks, query, results
 * and error text travel in a SearchState; listeners are detached in
 * onRetainNonConfigurationInstance and reattached in onCreate.
 */
package com.dalnetec.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetec.DCIApplication;
import com.dalnetec.mycast.full.R;

/**
 * Activity that searches for locations matching a search term and presents
 * the results in a list. Touching a result adds that location to the saved
 * locations.
 * 
 * This activity handles android.intent.action.SEARCH.
 * 
 */
public class LocationSearchActivity extends Activity {
	/**
	 * Text for the invalid-search dialog, set by AddLocationCallback.
	 */
	String errorMessage;
	/**
	 * The trimmed search term. While it is non-null it is reused, and a new intent's query is
	 * ignored.
	 */
	String query;
	protected PoiParser searchResults;
	
	/**
	 * True from showSearch until the next search intent arrives; onBackPressed finishes the
	 * activity only while it is set.
	 */
	private boolean searchPending = false;
	/**
	 * Non-null while a search runs or its results dialog is open. SearchTaskDismissListener and
	 * onSearchTaskCanceled clear it.
	 */
	ResultTask searchTask;

	LocationLookupTask addTask;


	// This activity handles android.intent.action.SEARCH intents, to search for locations
	private void handleSearchIntent(Intent intent) {
		
		// No more than 30 locations can be saved
		if (DCIApplication.getLocationProvider().getLocations().size() >= 30){
			// This dialog finishes the activity when dismissed, so no search is run.
			showDialog(DIALOG_TOO_MANY_LOCATIONS);
		}else{
			searchPending = false;
			setIntent(null);
			if (query == null){
				query = intent.getStringExtra(SearchManager.QUERY);
				// A search intent without a query opens the search box again.
				if (query == null){
					showSearch();
					return;
				}
				query = query.trim();
			}
			// While a search is running, a further intent starts nothing.
			if (searchTask == null){
				searchTask = new AddressSearchTask();
				searchTask.setListener(createSearchCallback());
				showDialog(DIALOG_SEARCHING_FOR);
				searchTask.execute(new String[]{query});
			}
		}
	}
	
	/**
	 * Forgets the cancelled search, so the next search intent starts a new one with its own term.
	 */
	final void onSearchTaskCanceled() {
		searchTask = null;
		query = null;
		searchResults = null;
	}
	
	private SearchResultListener createSearchCallback(){
		return new SearchResultCallback(this);
	}
	
	final ResultListener createAddLocationCallback(){
		return new AddLocationCallback(this);
	}
	
	/**
	 * Tells this activity to display the default search dialog. While the
	 * search is pending, pressing back closes this activity.
	 */
	public final void showSearch() {
		// Set before the search box opens, so back can close the activity while nothing has been
		// submitted. The cancel listener is registered with the system SearchManager.
		searchPending = true;
		onSearchRequested();
		
		((SearchManager) getSystemService(Context.SEARCH_SERVICE)).setOnCancelListener(new SearchCancelListener(this));
	}
	
	// Back only closes the activity while a requested search has not been submitted.
	@Override
	public void onBackPressed() {
		// Because super is not called, back does nothing when no search is pending.
		if (searchPending){
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Restore state
		SearchState state = (SearchState) getLastNonConfigurationInstance();
		if (state != null) {
			errorMessage = state.errorMessage;
			searchResults = state.searchResults;
			searchTask = state.searchTask;
			query = state.query;
			addTask = state.addTask;
			if (searchTask != null)
				searchTask.setListener(createSearchCallback());
			if (addTask != null)
				addTask.setListener(createAddLocationCallback());
			// Clears the retained object once its values are copied, so it holds no further
			// references to them.
			state.errorMessage = null;
			state.searchResults = null;
			state.searchTask = null;
			state.query = null;
			state.addTask = null;
		}

		final Intent intent = getIntent();
		// Only a fresh start handles the intent. After a restore, the retained task keeps running,
		// so rotating the screen does not search again.
		if ((state == null) && Intent.ACTION_SEARCH.equals(intent.getAction())) {
			handleSearchIntent(intent);
		}
	}
	
	/**
	 * Dialog ids for showDialog. Each id needs a case in onCreateDialog, and all except
	 * DIALOG_TOO_MANY_LOCATIONS also have one in onPrepareDialog.
	 */
	static final int DIALOG_SEARCHING_FOR = 4;
	static final int DIALOG_ADDING_LOCATION = 1;
	static final int DIALOG_INVALID_SEARCH = 2;
	static final int DIALOG_SEARCH_RESULTS = 5;
	private final String logTag = "LocationSearchActivity";
	static final int DIALOG_TOO_MANY_LOCATIONS = 3;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_TOO_MANY_LOCATIONS:
			dialog = new MaxLocationsDialog(this, this);
			dialog.setOnDismissListener(new FinishOnDismissListener(this));
			
			((AlertDialog)dialog).setTitle(R.string.max_locations_title);
			((AlertDialog)dialog).setMessage(getString(R.string.max_locations_message));
			break;
		case DIALOG_SEARCHING_FOR: 
			dialog = new ProgressDialog(this);
			dialog.setOnCancelListener(new SearchTaskCancelListener(this));
		break;
		case DIALOG_SEARCH_RESULTS:
			dialog = new Dialog(this);			
			dialog.setTitle(getString(R.string.location_search_results_title));
			dialog.setContentView(R.layout.location_search_results);
			dialog.setOnDismissListener(new SearchTaskDismissListener(this));
			dialog.setOnCancelListener(new SearchResultsCancelListener(this));
			break;
			
		case DIALOG_ADDING_LOCATION:
			dialog = new ProgressDialog(this);
			dialog.setOnDismissListener(new AddLocationDismissListener(this));
			dialog.setOnCancelListener(new AddLocationCancelListener(this));
			break;
			
		case DIALOG_INVALID_SEARCH:
			// Created with an empty message so that onPrepareDialog can set errorMessage each time
			// the dialog is shown.
			dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.location_search_invalid_search)).setMessage("").create();
			dialog.setOnDismissListener(new InvalidSearchDismissListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			handleSearchIntent(intent);
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_ADDING_LOCATION:
			((ProgressDialog)dialog).setMessage(getString(R.string.location_search_adding_location) + " " + query);
			break;
		
		case DIALOG_INVALID_SEARCH:
			AlertDialog alertDialog = (AlertDialog)dialog;
			alertDialog.setMessage(errorMessage);
			break;
			
		case DIALOG_SEARCHING_FOR:
			((ProgressDialog)dialog).setMessage(getString(R.string.location_search_searching_for) + " " + query);
			break;
			
		case DIALOG_SEARCH_RESULTS:
			// The adapter and click listener are rebuilt from searchResults every time the results
			// dialog is shown. An empty result list shows the empty view, and null results leave
			// the list without an adapter.
			LocationSearchAdapter adapter = new LocationSearchAdapter(this);
			ListView listView = (ListView) dialog.findViewById(R.id.location_search_result_list_view);
			listView.setFocusable(true);
			listView.setClickable(true);
			listView.setOnItemClickListener(new SearchResultClickListener(this, adapter));
			
			if (searchResults != null){
				if (searchResults.results.size() == 0){
					TextView emptyView = (TextView) dialog.findViewById(R.id.location_search_result_empty_view);
					listView.setEmptyView(emptyView);
					emptyView.setVisibility(View.VISIBLE);
				}else{
					adapter.addItems(searchResults.results);
					listView.setAdapter(adapter);
				}
			}			
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detached so that a task finishing during the change does not call into this instance.
		// The new instance attaches fresh callbacks in onCreate.
		if (searchTask != null)
			searchTask.setListener(null);
		if (addTask != null)
			addTask.setListener(null);
		SearchState state = new SearchState();
		state.errorMessage = errorMessage;
		state.searchResults = searchResults;
		state.searchTask = searchTask;
		state.query = query;
		state.addTask = addTask;
		return state;
	}
}
