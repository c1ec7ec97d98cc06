package com.dalnetec.location;

import android.widget.TextView;

/**
 * Holds the TextView of one result row; textView starts as null.
 */
final class StationViewHolder { 
	public TextView textView;
	private LocationSearchAdapter adapter;
	
	StationViewHolder(LocationSearchAdapter a){
		this.adapter = a;
	}
}
