/*
 * Content observer that NotificationController registers on the watched location's currents and
 * severe-alert URIs. Any change requests a notification refresh, which refreshNotification ignores
 * while the service is not marked as running.
 */
package com.dalnetec.notifications;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

final class LocationChangeObserver extends ContentObserver {
    
    private Context context;

    LocationChangeObserver(Handler handler, Context context) {
        // The Handler passed to ContentObserver decides which thread onChange runs on.
        super(handler);
        this.context = context;
    }

    @Override
    public final void onChange(boolean selfChange) {
        NotificationController.refreshNotification(context);
    } 

}
