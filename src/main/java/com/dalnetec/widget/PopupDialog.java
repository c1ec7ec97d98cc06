/*
 * Wraps PopupWindow as a full-width focusable dropdown tied to one anchor view: show() first lets
 * a subclass rebuild its content through refresh() and only then positions the window below the
 * anchor.
 */
package com.dalnetec.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A focusable, full-width popup shown below its anchor view. Subclasses fill their content in
 * refresh(), which runs each time the popup is shown. A touch outside dismisses it.
 */
public class PopupDialog extends PopupWindow {
    protected View anchorView;

    public PopupDialog(final View anchor) {
        super(anchor.getContext());
        this.anchorView = anchor;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Without a background the popup does not dismiss on an outside touch.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected void refresh() {
    }

    public void show() {
        // Runs before showAsDropDown so the window is placed with content that is already current.
        refresh();
        showAsDropDown(anchorView);
    }
}
