/*
 * Callback with no arguments, so listeners must read any layout state themselves.
 */
package com.dalnetec.widget;

/**
 * Told by OnLayoutNotificationLayout each time it lays out.
 */
public interface LayoutListener {
    void onLayoutChanged();
}
