/*
 * Callback with no arguments, so the ToggleLayout that closed is not passed.
 */
package com.dalnetec.widget;

/**
 * Told by a ToggleLayout after it has closed.
 */
public interface MenuListener {
    void onMenuClosed();
}
