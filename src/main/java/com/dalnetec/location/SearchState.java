/*
 * Groups the location search's query, tasks, results and error message.
 */
package com.dalnetec.location;

final class SearchState {
	String query;
	ResultTask searchTask;
	PoiParser searchResults;
	String errorMessage;
	LocationLookupTask addTask;
}
