/*
 * Alert dialog shown for too many saved locations. Its onSearchRequested returns false, so the
 * search key opens no search while the dialog is showing.
 */
package com.dalnetec.location;

import android.app.AlertDialog;
import android.content.Context;

final class MaxLocationsDialog extends AlertDialog {
	private LocationSearchActivity owner;
	
	MaxLocationsDialog(LocationSearchActivity activity, Context parent){
		super(parent);
		owner = activity;
	}

	@Override
	public final boolean onSearchRequested(){ return false; }
}
