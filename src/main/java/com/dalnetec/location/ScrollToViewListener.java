package com.dalnetec.location;

import android.graphics.Rect;

import com.dalnetec.widget.ScrollListener;

final class ScrollToViewListener implements ScrollListener {

	private ToggleArrowListener holder;
	
	ScrollToViewListener(ToggleArrowListener holder) {
		this.holder = holder;
	}
	
	@Override
	public final void onScrollRequested() {
		// The rectangle is in the toggle layout's own coordinates, so parents scroll the whole
		// layout into view.
		Rect rect = new Rect(0, 0, holder.layout.getWidth(), holder.layout.getHeight());
		holder.layout.requestRectangleOnScreen(rect);
	}

}
