/*
 * Completion callback for the network polling that the boot receiver starts when the device is
 * offline. Once polling completes it restarts notifications if they are enabled, then passes the
 * current saved location and its station id to WeatherManager.onStationChanged.
 */
package com.dalnetec.notifications;

import android.content.Context;

import com.dalnetec.DCIApplication;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.network.CompletionCallback;
import com.dalnetec.weather.WeatherManager;

final class BootNetworkCallback implements CompletionCallback {

    private DCINotifySystemBootReceiver receiver;
    private Context context;

    BootNetworkCallback(DCINotifySystemBootReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public final void onComplete() {
        if(NotificationController.isNotificationsEnabled()) {
            // restartNotifications stops and then starts the service, so it works whether or not
            // the service is already marked as running.
            NotificationController.restartNotifications(context);
        }

        // refresh the saved location's station
        SavedLocation location = DCIApplication.getLocationProvider().getCurrentLocation();
        String stationId = location.getStationId();
        WeatherManager.getInstance().onStationChanged(location, stationId);
    }

}
