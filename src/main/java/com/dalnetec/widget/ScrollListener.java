/*
 * Single callback that ToggleLayout.onLayout fires once after an opening toggle.
 */
package com.dalnetec.widget;

/**
 * Told by a ToggleLayout once it has opened and been laid out, so it can be scrolled into view.
 */
public interface ScrollListener {
    void onScrollRequested();
}
