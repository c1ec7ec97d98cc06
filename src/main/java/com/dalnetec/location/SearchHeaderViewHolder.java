/*
 * Plain holder whose public textView field other code sets and reads; the constructor stores only
 * the adapter.
 */
package com.dalnetec.location;

import android.widget.TextView;

/**
 * Holds the TextView of the search results header; textView starts as null.
 */
final class SearchHeaderViewHolder { 
	public TextView textView;
	private LocationSearchAdapter adapter;
	
	SearchHeaderViewHolder(LocationSearchAdapter adapter){
		this.adapter = adapter;
	}
}
