package com.dalnetec.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * wrapper for a toggle layout that allows listener notifications when layout occurs.
 */
public class OnLayoutNotificationLayout extends ToggleLayout {

    private LayoutListener listener;

    public OnLayoutNotificationLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * sets the layout listener.
     *
     * @param listener the listener to use
     */
    public final void setLayoutListener(final LayoutListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // The listener runs before super.onLayout(), so children have not yet been positioned for
        // this pass when it is called.
        if (listener != null) {
            listener.onLayoutChanged();
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
