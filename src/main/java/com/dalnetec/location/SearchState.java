package com.dalnetec.location;

/**
 * A plain holder of search fields with no behavior of its own.
 */
final class SearchState {
	String source;
	ResultTask summary;
	PoiParser details;
	String title;
	LocationLookupTask handler;
}
