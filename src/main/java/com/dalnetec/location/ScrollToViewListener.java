/*
 * On a scroll request, asks the arrow listener's layout to bring its full bounds on screen,
 * measured from its own top-left corner.
 */
package com.dalnetec.location;

import android.graphics.Rect;

import com.dalnetec.widget.ScrollListener;

final class ScrollToViewListener implements ScrollListener {

	private ToggleArrowListener arrowListener;
	
	ScrollToViewListener(ToggleArrowListener arrowListener) {
		this.arrowListener = arrowListener;
	}
	
	@Override
	public final void onScrollRequested() {
		Rect rect = new Rect(0, 0, arrowListener.layout.getWidth(), arrowListener.layout.getHeight());
		arrowListener.layout.requestRectangleOnScreen(rect);
	}

}
