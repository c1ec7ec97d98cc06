/*
 * Runs after a row's detail layout is laid out and asks for the layout to be scrolled fully into
 * view by requesting its own bounds on screen.
 */
package com.dalnetec.forecast;

import android.graphics.Rect;

import com.dalnetec.widget.LayoutListener;
import com.dalnetec.widget.OnLayoutNotificationLayout;

final class LayoutRectListener implements LayoutListener {
	private DropdownClickListener owner;
	private OnLayoutNotificationLayout layout;
	
	LayoutRectListener(DropdownClickListener owner, OnLayoutNotificationLayout layout) {
		this.owner = owner;
		this.layout = layout;
	}
	
	@Override
	public final void onLayoutChanged() {
		// once laid out, ask for the whole layout to be brought on screen.
		Rect request = new Rect();
		// The rectangle is in the layout's own coordinates, so the whole view runs from 0,0 to its
		// width and height.
		request.top = 0;
		request.left = 0;
		request.right = layout.getWidth();
		request.bottom = layout.getHeight();
		layout.requestRectangleOnScreen(request);
	}
}
