/*
 * Deferred delete: when the item menu closes, it asks the ToggleCollapseListener's owner to remove
 * that listener's location.
 */
package com.dalnetec.location;

import com.dalnetec.widget.MenuListener;

final class DeleteOnMenuClosedListener implements MenuListener {

	private ToggleCollapseListener action;
	
	DeleteOnMenuClosedListener(ToggleCollapseListener action) {
		this.action = action;
	}
	
	@Override
	public final void onMenuClosed() {
		// Removal waits until the item menu has finished closing.
		action.owner.removeLocation(action.location);
	}
	
}
