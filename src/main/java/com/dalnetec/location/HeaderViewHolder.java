/*
 * Holds the label view of a list header row that LocationListAdapter inflates.
 */
package com.dalnetec.location;

import android.widget.TextView;

final class HeaderViewHolder {
	public TextView label;
	private LocationListAdapter adapter;
	
	HeaderViewHolder(LocationListAdapter owner) {
		this.adapter = owner;
	}
}
