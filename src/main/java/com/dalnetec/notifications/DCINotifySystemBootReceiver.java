/*
 * Broadcast receiver for boot and airplane-mode changes that decides how to bring notifications
 * back. Nothing happens while airplane mode is on. When offline, a NetworkPollingTask waits and
 * hands off to BootNetworkCallback; when online, an airplane-mode change restarts notifications
 * and a completed boot starts them.
 */
package com.dalnetec.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.dalnetec.network.CompletionCallback;
import com.dalnetec.network.NetworkPollingTask;

public class DCINotifySystemBootReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // AIRPLANE_MODE_ON reads 0 when off, and the default of 0 treats a missing setting as off.
        boolean isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        if(!isAirplaneModeOn) {

            // The offline check comes before the action checks, so while offline both broadcasts
            // take the polling path and the callback restarts notifications whatever the action
            // was.
            if(!NetworkPollingTask.isOnline(context)) {
                // start a network polling task - kick off notifications on completion
                CompletionCallback callback = new BootNetworkCallback(this, context);
                NetworkPollingTask task = new NetworkPollingTask(context, callback, (byte) 0);
                task.execute(new Integer[0]);
            } else if(intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                NotificationController.restartNotifications(context);
            } else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                NotificationController.startNotificationService(context);
            }
        }

    }
}
