/*
 * Handler on WeatherNotificationService's background looper that carries out each start intent by
 * its ACTION extra. 2 shows a notification from the extras, 6 refreshes it, 3 cancels it and stops
 * the service, and 4 starts DCIScreenService. Each message holds the intent in obj and the start
 * id in arg1, as onStartCommand sets them. Any other ACTION value matches no case and does
 * nothing.
 */
package com.dalnetec.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalnetec.DCIApplication;

final class NotificationHandler extends Handler {
    
    private WeatherNotificationService service;
    
    public NotificationHandler(WeatherNotificationService service, Looper looper) {
        super(looper);
        this.service = service;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        Intent intent = (Intent) msg.obj;
        int startId = msg.arg1;

        Bundle extras = intent.getExtras();
        // getInt returns 0 when ACTION is missing, and 0 matches no case.
        int action = extras.getInt("ACTION");

        switch(action)
        {
            case 2: // show notification
                service.showNotification(extras.getString("NOTIFICATION_TEXT"),
                                         extras.getString("CONTENT_TITLE"),
                                         extras.getString("CONTENT_TEXT"),
                                         extras.getInt("CONDITION"),
                                         extras.getInt("TEMPERATURE"),
                                         extras.getInt("SEVERE"),
                                         extras.getString("TIME_STRING"));
                break;
            case 6: // refresh
                // getBoolean defaults to false, so an ordinary refresh from the alarm, an observer
                // or refreshNotification starts location detection; only the refresh sent by
                // onLocationChanged skips it.
                if(!extras.getBoolean("LOCATION_CHANGED")) {
                    WeatherNotificationService.refreshLocation();
                }
                // The update runs at once with the stored location; if detection ends later,
                // LocationDetectionReceiver triggers another update.
                service.updateNotification();
                break;
            case 3: // shutdown
                // DCIScreenService stays running while any widget exists, because its screen-on
                // handling also refreshes widgets.
                if(DCIApplication.getWidgetCount(service) == 0)
                {
                    service.stopService(new Intent(service, DCIScreenService.class));
                }
                NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(WeatherNotificationService.DCI_WEATHER_STATUS_ID);
                // stopSelfResult stops the service only if startId is the latest start id, so
                // intents that arrived after this one are still handled.
                service.stopSelfResult(startId);
                break;
            case 4: // init
                // If DCIScreenService is already running, this only delivers an intent with no
                // action, which its onStart ignores, so the alarm is not rescheduled.
                service.startService(new Intent(service, DCIScreenService.class));
                break;
        }
    }
}
