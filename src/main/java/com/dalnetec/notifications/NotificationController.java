/*
 * Static coordinator for the weather notification. Static fields record whether
 * WeatherNotificationService is believed to be running and which content observer watches the
 * location's data. The service is driven only by startService intents whose ACTION extra is 4
 * (init), 6 (refresh) or 3 (shutdown). Start paths require accepted terms and enabled
 * notifications, then start the service, register observers and request a refresh; stopping sends
 * shutdown and drops the observer.
 */
package com.dalnetec.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.dalnetec.DCIApplication;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.weather.CurrentsContract;
import com.dalnetec.weather.SevereContract;

public final class NotificationController {
	
	private static String colorPreference = "White"; 
	private static boolean typeEnabled = false;
	/**
	 * Set and cleared only in this class, so it reflects the intents sent from here, not the
	 * service's real state, and it starts false in each new process.
	 */
	private static boolean serviceRunning = false; // indicates whether the notification service is running or not
	/**
	 * One observer is registered on two URIs; a single unregisterContentObserver call removes it
	 * from both.
	 */
	private static ContentObserver locationObserver; // content observer used to listen for current conditions changes...
	
	
    /**
     * Each alarm firing reaches WeatherNotificationService with ACTION 6 and is handled as a
     * refresh. With request code 0 and flags 0, a repeat call returns the existing equal
     * PendingIntent and keeps its original extras.
     */
    public static PendingIntent createRefreshAlarmIntent(Context appContext) {
        Intent alarmIntent = new Intent(appContext, WeatherNotificationService.class);
        alarmIntent.putExtra("ACTION", 6);
        alarmIntent.putExtra("sore", "AlarmManager!");
        return PendingIntent.getService(appContext, 0, alarmIntent, 0);
    }
    
	public static String getColorPreference() {
    	// Defaults to "Black"; showNotification gives black text only for that exact value and
    	// white text for anything else.
    	return DCIApplication.getPreferences().getString("preferences_notifications_color", "Black");
	}

	/**
	 * Does nothing until the terms are accepted. A following notification on a location that is
	 * not new only needs a refresh. Otherwise the service is stopped and started again, so the
	 * observers are registered again on the URIs of the new location.
	 */
	public static void onLocationChanged(Context context, SavedLocation location) {

		Context appContext = context.getApplicationContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
        boolean termsAccepted = settings.getBoolean("termsAccepted", false);

        // refresh a following notification for a known location,
        // otherwise restart the notification service
        if(termsAccepted)
        {
            // Example: follow on, notifications enabled and an existing location gives a refresh
            // only; a new location, or follow turned off, gives a full restart.
            if (isNotificationActive() && !location.isNew())
            {
                refreshNotification(appContext);
            }
            else
            {
                // stop the notification service
                stopNotificationService(appContext);

                // start the notification if necessary
                if(isNotificationsEnabled() && !serviceRunning)
                {
                    // Reached whenever notifications are enabled, because the stop just above
                    // always leaves serviceRunning false.
                    Intent serviceIntent = new Intent(appContext, WeatherNotificationService.class);
                    serviceIntent.putExtra("ACTION", 4);
                    appContext.startService(serviceIntent);
                    serviceRunning = true;

                    // create the content observer
                    registerLocationObservers(appContext);

                    // The refresh, not the init, carries LOCATION_CHANGED.
                    serviceIntent = new Intent(appContext, WeatherNotificationService.class);
                    serviceIntent.putExtra("ACTION", 6);
                    // With LOCATION_CHANGED true, NotificationHandler skips refreshLocation, so
                    // the location that was just set does not start a new detection.
                    serviceIntent.putExtra("LOCATION_CHANGED", true);
                    appContext.startService(serviceIntent);
                }
            }
        }

	}

	public static String getTypePreference() {
        return DCIApplication.getPreferences().getString("preferences_notifications_type", "Temperature");
	}

	/**
	 * Does nothing unless this class has started the service; the refresh itself runs on the
	 * service's handler thread.
	 */
	public static void refreshNotification(Context appContext)
	{
		if(!serviceRunning) // if the notification service isn't running off the bat, then no need to poll for a refresh
			return;

		Intent serviceIntent = new Intent(appContext, WeatherNotificationService.class);
		serviceIntent.putExtra("ACTION", 6);
		appContext.startService(serviceIntent);
	}

	/**
	 * The start step reads the preferences again, so a restart with notifications disabled leaves
	 * the service stopped.
	 */
	public static void restartNotifications(Context appContext) {
		stopNotificationService(appContext);
		startNotificationService(appContext);
	}

	public static boolean isNotificationActive()
	{
		// Both preferences default to true, so on a fresh install the notification follows the
		// mobile location.
		boolean followEnabled = DCIApplication.getPreferences().getBoolean("preferences_notifications_follow", true);
		return followEnabled && isNotificationsEnabled();
	}

	/**
	 * Does nothing while serviceRunning is true, so a caller that needs new observers must stop
	 * first, as restartNotifications does.
	 */
	public static void startNotificationService(Context context)
	{
        Context appContext = context.getApplicationContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
        boolean termsAccepted = settings.getBoolean("termsAccepted", false);

        if(termsAccepted) {
            // start the notification service if enabled and not yet running
            if(isNotificationsEnabled() && !serviceRunning) {
                Intent serviceIntent = new Intent(appContext, WeatherNotificationService.class);
                serviceIntent.putExtra("ACTION", 4);
                appContext.startService(serviceIntent);
                serviceRunning = true;

                // create the content observers
                registerLocationObservers(appContext);

                // serviceRunning is already true, so this refresh is sent and is queued after the
                // init intent that was sent just before it.
                refreshNotification(appContext);
            }
        }
	}

	/**
	 * Defaults to true when the preference has never been set.
	 */
	public static boolean isNotificationsEnabled()
	{
		return DCIApplication.getPreferences().getBoolean("preferences_notifications_enabled", true);
	}

	/**
	 * Acts only when serviceRunning is true. Shutdown goes through startService as ACTION 3, and
	 * NotificationHandler stops the service itself after cancelling the notification.
	 */
	public static void stopNotificationService(Context context) {

        Context appContext = context.getApplicationContext();

		if(serviceRunning) {
            // stop the notification service
            Intent serviceIntent = new Intent(appContext, WeatherNotificationService.class);
            serviceIntent.putExtra("ACTION", 3);
            appContext.startService(serviceIntent);
            serviceRunning = false;

            if(locationObserver != null) {
            	appContext.getContentResolver().unregisterContentObserver(locationObserver);
                locationObserver = null;
            }
        }

	}

	/**
	 * Watches the mobile location when following and the current saved location otherwise. Both
	 * callers run this only when serviceRunning was false, and every stop that clears that flag
	 * also unregisters and clears locationObserver, so no older observer stays registered when the
	 * field is overwritten.
	 */
	private static void registerLocationObservers(Context context) {

		// get the location to use the appropriate uri
		SavedLocation location;
        if(NotificationController.isNotificationActive()) {
        	location = DCIApplication.getLocationProvider().getMobileLocation();
        } else {
            location = DCIApplication.getLocationProvider().getCurrentLocation();
        }

        // register a content observer
        Uri currentsUri = Uri.withAppendedPath(CurrentsContract.contentUri, location.getStationId());
        // Severe rows are keyed and notified by the location's row id.
        Uri severeUri = Uri.withAppendedPath(SevereContract.contentUri, String.valueOf(location.getRowId()));
        Uri.Builder uriBuilder = severeUri.buildUpon();
        uriBuilder.appendQueryParameter("lat", Float.toString(location.getLatitude()));
        uriBuilder.appendQueryParameter("lon", Float.toString(location.getLongitude()));
        severeUri = uriBuilder.build();

        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one, and onChange runs on that thread.
        locationObserver = new LocationChangeObserver(new Handler(), context);
        // With notifyForDescendants false, only changes notified on this exact URI reach the
        // observer, not changes on child paths.
        context.getContentResolver().registerContentObserver(currentsUri, false, locationObserver);
        context.getContentResolver().registerContentObserver(severeUri, false, locationObserver);

	}

}
