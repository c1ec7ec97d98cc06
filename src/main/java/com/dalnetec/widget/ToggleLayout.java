/*
 * Tracks open state purely through visibility, so a view made GONE elsewhere also counts as
 * closed. Opening sets a flag that the next onLayout consumes, so the scroll callback fires after
 * the new size is known and only once per opening; closing calls the menu listener right away.
 */
package com.dalnetec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A layout that opens (VISIBLE) and closes (GONE) on toggle(). The menu listener is told after it
 * closes; the scroll listener once it has opened and been laid out.
 */
public class ToggleLayout extends LinearLayout {
    private MenuListener menuListener;
    private ScrollListener scrollListener;
    /**
     * True from an opening toggle until the following layout pass.
     */
    private boolean scrollPending;

    public ToggleLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public final boolean isOpen() {
        return getVisibility() == View.VISIBLE;
    }

    public final void toggle() {
        if (isOpen()) {
            setVisibility(View.GONE);
            if (menuListener != null) {
                menuListener.onMenuClosed();
            }
        } else {
            setVisibility(View.VISIBLE);
            // Set before requestLayout so the layout pass it triggers sees the flag.
            scrollPending = true;
            requestLayout();
        }
    }

    public final void setToggleListener(final MenuListener listener) {
        this.menuListener = listener;
    }

    public final void setToggleListener(final ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (scrollPending) {
            // Cleared before the callback so a layout requested from inside it does not fire it
            // again.
            scrollPending = false;
            if (scrollListener != null) {
                scrollListener.onScrollRequested();
            }
        }
    }
}
