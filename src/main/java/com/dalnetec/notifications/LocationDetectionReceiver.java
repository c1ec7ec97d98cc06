/*
 * Receiver that WeatherNotificationService registers for the location-detection-terminated
 * broadcast. Each time detection ends it rebuilds the notification from the provider's locations
 * and ignores the intent's contents.
 */
package com.dalnetec.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LocationDetectionReceiver extends BroadcastReceiver {

    private WeatherNotificationService service;

    LocationDetectionReceiver(WeatherNotificationService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        service.updateNotification();
        
    }

}
