/*
 * Scrolls a just-toggled alert into view after layout. It asks for a rectangle that starts the
 * header row's height plus 3 pixels above the detail layout, so the header is included.
 */
package com.dalnetec.alerts;

import android.graphics.Rect;

import com.dalnetec.widget.LayoutListener;
import com.dalnetec.widget.OnLayoutNotificationLayout;

final class RowLayoutListener implements LayoutListener {

	private OnLayoutNotificationLayout layout;
	private RowClickListener parentRow;

	RowLayoutListener(RowClickListener parentRow, OnLayoutNotificationLayout layout) {
		this.parentRow = parentRow;
		this.layout = layout;
	}

	@Override
	public final void onLayoutChanged() {
		Rect required = new Rect(0, 0 - (parentRow.alertRow.rowView.getHeight() + 3), 
				layout.getWidth(), layout.getHeight());
		layout.requestRectangleOnScreen(required);
	}
}
