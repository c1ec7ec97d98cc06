/*
 * Stores the search results on LocationSearchActivity and replaces the searching progress dialog
 * with the results dialog. The results are stored first because onPrepareDialog reads
 * searchResults when it fills the results list.
 */
package com.dalnetec.location;

final class SearchResultCallback implements SearchResultListener {
	private LocationSearchActivity activity;
	
	SearchResultCallback(LocationSearchActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onSearchResults(PoiParser results) {
		activity.searchResults = results;
		activity.dismissDialog(LocationSearchActivity.DIALOG_SEARCHING_FOR);
		activity.showDialog(LocationSearchActivity.DIALOG_SEARCH_RESULTS);
	}
}
