/*
 * Unregisters every content observer of the dialog's location adapter when the popup window is
 * dismissed.
 */
package com.dalnetec.location;

import android.widget.PopupWindow;

final class MenuDismissListener implements PopupWindow.OnDismissListener {

	private LocationListDialog owner;
	
	MenuDismissListener(LocationListDialog dialog) {
		this.owner = dialog;
	}
	
	@Override
	public final void onDismiss() {
		owner.adapter.unregisterObservers();
	}

}
