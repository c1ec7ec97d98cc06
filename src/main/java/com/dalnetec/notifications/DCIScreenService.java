/*
 * Long-running service that owns the screen on/off receiver and the repeating refresh alarm.
 * onCreate registers a DCIScreenReceiver and schedules the alarm. That receiver sends start_timer
 * and stop_timer commands back here, and onStart uses them to reschedule or cancel the alarm.
 * onDestroy unregisters the receiver and cancels the alarm.
 */
package com.dalnetec.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class DCIScreenService extends Service
{
    /**
     * Registered in code because screen on and off broadcasts are delivered only to receivers
     * registered at runtime, not to manifest receivers.
     */
    private DCIScreenReceiver screenReceiver;
    /**
     * Built once in onCreate, so the cancel calls in onStart and onDestroy match the PendingIntent
     * that was scheduled.
     */
    private PendingIntent alarmIntent;
    /**
     * 600000 ms is 10 minutes, used both as the first delay and as the repeat interval.
     */
    private static int refreshIntervalMs = 600000;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // register a broadcast receiver for screen on/off
        screenReceiver = new DCIScreenReceiver();
        registerReceiver(screenReceiver, intentFilter);

        // create the pending intent
        alarmIntent = NotificationController.createRefreshAlarmIntent(this);
        
        // set an alarm to force a refresh periodically
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so a refresh that falls due while the device sleeps is
        // delivered when it next wakes.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis()+refreshIntervalMs, refreshIntervalMs, alarmIntent);

    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(screenReceiver);

        // clear the alarm
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        // A null intent arrives when the system restarts the service after killing it; onCreate
        // has already set the alarm again in that case.
        if(intent != null)
        {
            String action = intent.getAction();
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if("start_timer".equals(action))
            {
                // Cancelling and re-setting the alarm moves the next refresh to one full interval
                // after the screen turns on: screen on at time t gives the next refresh at t +
                // 600000 ms.
                alarmManager.cancel(alarmIntent);
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis()+refreshIntervalMs, refreshIntervalMs, alarmIntent);
            }
            else if("stop_timer".equals(action))
            {
                // Only the alarm stops; the service and its receiver stay registered, so a later
                // screen-on can restart the timer.
                alarmManager.cancel(alarmIntent);
            }
        }
    }


}
