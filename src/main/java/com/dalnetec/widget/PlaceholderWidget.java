/*
 * HomeItem subclass whose content is a centered system add icon. Its click is forwarded to the
 * controller's widget picker.
 */
package com.dalnetec.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dalnetec.home.DashboardController;
import com.dalnetec.home.HomeItem;

/**
 * The "add" tile kept last on the dashboard. A tap opens the widget picker; it cannot be moved
 * or closed.
 */
public final class PlaceholderWidget extends HomeItem {

	public PlaceholderWidget(Context context, DashboardController controller) {
		super(context, controller);
		// The title is a fixed string, not a string resource.
		setTitle("Add Widget");
	}

	@Override
	protected final void onItemClick() {
		controller.showWidgetPicker();
	}

	@Override
	protected final boolean usesSnapshot() {
		return true;
	}

	@Override
	protected final View createContent() {
		ImageView addView = new ImageView(getContext());
		addView.setImageResource(android.R.drawable.ic_menu_add);
		// CENTER draws the icon at its own size, with no scaling, in the middle of the tile.
		addView.setScaleType(ImageView.ScaleType.CENTER);
		return addView;
	}

	@Override
	public final boolean hasCloseButton() {
		return false;
	}

	@Override
	public final boolean isMovable() {
		return false;
	}
}
