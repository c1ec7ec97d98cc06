/*
 * Stand-in for the outside analytics library's tracker, so the app builds and runs here without
 * it. It records and sends nothing.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /** Starts tracking under an account. */
    public void start(String account, Context context) {
    }

    /** Tracks an event. */
    public void trackEvent(String category, String action, String label) {
    }

    /** Sets a custom variable. */
    public void setCustomVar(int slot, String name, String value) {
    }

    /** Tracks a page view. */
    public void trackPageView(String page) {
    }

    /** Dispatches. */
    public void dispatch() {
    }

    /** Stops. */
    public void stop() {
    }
}
