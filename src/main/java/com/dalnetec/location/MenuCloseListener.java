/*
 * Resets the location row's menu arrow to its closed icon when the menu reports it closed, using
 * the arrow listener's image and adapter context.
 */
package com.dalnetec.location;

import com.dalnetec.mycast.full.R;
import com.dalnetec.widget.MenuListener;

final class MenuCloseListener implements MenuListener {

	private ToggleArrowListener arrowListener;
	
	MenuCloseListener(ToggleArrowListener arrowListener) {
		this.arrowListener = arrowListener;
	}
	
	@Override
	public final void onMenuClosed() {
		arrowListener.arrowImage.setImageDrawable(arrowListener.owner.context.getResources().getDrawable(R.drawable.location_more_icon_closed_selector));
	}

}
