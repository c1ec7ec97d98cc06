package com.dalnetec.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnetec.DCIApplication;
import com.dalnetec.network.CompletionCallback;
import com.dalnetec.network.NetworkPollingTask;
import com.dalnetec.service.ContentRequester;

public class DCIScreenReceiver extends BroadcastReceiver
{

    /**
     * Shared by the online screen-on path and ScreenOnNetworkCallback. Each step has its own try, so a
     * failed notification refresh still lets the widgets refresh.
     */
    static void refreshOnScreenOn(Context appContext) {
        // clear cached content requests
        ContentRequester.clearFetching();

        // refresh the notification and all widgets
        try
        {
            NotificationController.refreshNotification(appContext);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            DCIApplication.refreshWidgets(appContext);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Screen off stops the periodic refresh alarm through DCIScreenService, which owns the
        // alarm.
        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // tell the screen service to stop the refresh alarm
            Intent serviceIntent = new Intent(context, DCIScreenService.class);
            serviceIntent.setAction("stop_timer");
            context.startService(serviceIntent);
        } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // When offline at screen on, the refresh waits for the network. The refresh timer is
            // not restarted on that path.
            if(!NetworkPollingTask.isOnline(context))
            {
                // refresh once the network polling task completes
                CompletionCallback callback = new ScreenOnNetworkCallback(this, context);
                NetworkPollingTask task = new NetworkPollingTask(context, callback, (byte) 0);
                task.execute(new Integer[0]);
            }
            else
            {
                // Refresh now, then restart the timer so the next alarm fires a full interval from
                // now.
                refreshOnScreenOn(context);

                // restart the refresh timer
                Intent serviceIntent = new Intent(context, DCIScreenService.class);
                serviceIntent.setAction("start_timer");
                context.startService(serviceIntent);
            }

        }
    }

}
