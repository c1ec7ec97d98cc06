package com.dalnetec.location;

import android.app.AlertDialog;
import android.content.Context;

final class MaxLocationsDialog extends AlertDialog {
	private LocationSearchActivity owner;
	
	MaxLocationsDialog(LocationSearchActivity a, Context parent){
		super(parent);
		owner = a;
	}

	/**
	 * Blocks the search key while this dialog is shown.
	 */
	@Override
	public final boolean onSearchRequested(){ return false; }
}
