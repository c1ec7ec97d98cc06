package com.dalnetec.location;

/**
 * Callback that receives the results of a location search.
 * @see LocationSearchActivity
 *
 */
public interface SearchResultListener {
	/**
	 * Receives the parser; its results list may be empty.
	 */
	public void onSearchResults(PoiParser results);
}
