/*
 * Service that owns the ongoing weather notification. Each start intent is queued as a message to
 * a NotificationHandler on a dedicated HandlerThread, so the work for each ACTION runs off the
 * main thread and in arrival order. updateNotification picks the followed or current location,
 * loads its current conditions and alert summary, builds the ticker, title, text and timestamp,
 * and passes them to showNotification. showNotification fills a RemoteViews layout and posts it
 * under one fixed id. A receiver for the end of location detection triggers the same update.
 */
package com.dalnetec.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.dalnetec.DCIApplication;
import com.dalnetec.alerts.AlertSeverity;
import com.dalnetec.alerts.AlertSummary;
import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.WeatherManager;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherNotificationService extends Service
{
	private static String appPackage = "com.dalnetec.mycast";

	// Notification Info
	static final int DCI_WEATHER_STATUS_ID = 12345;

	// Intents and State Controllers
	private volatile Looper looper;
	/**
	 * Written in onCreate and read by later callbacks; volatile makes those writes visible to any
	 * thread that reads them.
	 */
	private volatile NotificationHandler handler;
	private BroadcastReceiver locationReceiver;

	public WeatherNotificationService()
	{
	}

    public static void setAppPackage(String appPackage)
    {
        WeatherNotificationService.appPackage = appPackage;
    }

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// initialize the location detected notification receiver
		locationReceiver = new LocationDetectionReceiver(this);
		IntentFilter intentFilter = new IntentFilter("com.dalnetec.location.LOCATION_DETECTION_TERMINATED");
		registerReceiver(locationReceiver, intentFilter);

		// A dedicated thread keeps the content-provider queries and notification building in
		// updateNotification off the main thread, and it handles messages one at a time.
		HandlerThread thread = new HandlerThread("WeatherNotificationService");
		thread.start();

		// getLooper blocks until the thread has created its Looper, so the handler below is bound
		// to the running background thread.
		looper = thread.getLooper();
		handler = new NotificationHandler(this, looper);
	}

	@Override
	public void onDestroy()
	{
	    if (locationReceiver != null) {
	        unregisterReceiver(locationReceiver);
	    }
	    // quit drops pending messages, so intents that are queued but not yet handled are
	    // discarded when the service is destroyed.
	    looper.quit();
	}

    @Override
    public void onStart(Intent intent, int startId)
    {
    	// Because onStartCommand is overridden, the framework calls it directly; onStart forwards
    	// to it so any direct call queues the intent in the same way.
    	onStartCommand(intent, 0, startId);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Every start intent must carry extras; the ACTION value itself is interpreted by
		// NotificationHandler.
		Bundle extras = intent.getExtras();
		int action = extras.getInt("ACTION");

		Message msg = handler.obtainMessage();
		msg.obj = intent;
		msg.arg1 = startId;
		// The intent and its start id travel together, so the shutdown case can stop the service
		// with the matching startId.
		handler.sendMessage(msg);

		// If the process is killed, the system restarts the service and redelivers each intent
		// whose start id was not yet stopped, so intent is not null on that path.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Posts only while notifications are enabled. A temperature of Integer.MAX_VALUE means no
	 * reading, and a severeLevel that matches neither alert priority, such as -1 from
	 * updateNotification, shows no alert image.
	 */
	final void showNotification(String tickerText, String title, String message, int condition, int temperature, int severeLevel, String timeString)
	{

		if(NotificationController.isNotificationsEnabled())
		{

	        // form the condition string
	        NumberFormat df = NumberFormat.getInstance(Locale.US);
	        // The condition is padded to three digits for the drawable name: condition 7 gives
	        // "condition007" and 42 gives "condition042".
	        df.setMinimumIntegerDigits(3);
	        String iconStr = "condition" + df.format(condition);

	        // Set the icon, scrolling text and timestamp
	        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);

	        String colorStr = NotificationController.getColorPreference();
	        int baseColor;
	        // Only the exact value "Black" gives black text; every other value, including "White",
	        // gives white.
	        if(colorStr.equals("Black"))
	        	baseColor = Color.BLACK;
	        else
	        	baseColor = Color.WHITE;
	        contentView.setTextColor(R.id.notification_title, baseColor);
	        contentView.setTextColor(R.id.notification_text, baseColor);
	        contentView.setTextColor(R.id.notification_temperature, baseColor);
	        contentView.setTextColor(R.id.notification_timestamp, baseColor);

	        contentView.setTextViewText(R.id.notification_title, title);
	        contentView.setTextViewText(R.id.notification_text, message);
	        // Integer.MAX_VALUE marks a missing temperature, which shows a dash placeholder
	        // instead of a formatted value.
	        if(temperature == Integer.MAX_VALUE)
	        {
	            contentView.setTextViewText(R.id.notification_temperature, "  -\t");
	        }
	        else
	        {
                String temperatureStr = WeatherUnits.formatTemperatureWithUnit(temperature);
                contentView.setTextViewText(R.id.notification_temperature, temperatureStr);
	        }

            contentView.setTextViewText(R.id.notification_timestamp, timeString);
            // getIdentifier returns 0 when no drawable of that name exists.
            contentView.setImageViewResource(R.id.notification_image, getResources().getIdentifier(iconStr, "drawable", getPackageName()));

            // The default icon doubles as the "no alert" marker for the visibility check below.
            int alertRid = R.drawable.status_icon_default;
            if(severeLevel == AlertSeverity.WARNING.getPriority())
                alertRid = R.drawable.notification_alert_warning;
            else if(severeLevel == AlertSeverity.WATCH.getPriority())
                alertRid = R.drawable.notification_alert_watch;

            if(alertRid != R.drawable.status_icon_default)
            {
                contentView.setImageViewResource(R.id.notification_alert_image, alertRid);
                contentView.setViewVisibility(R.id.notification_alert_image, View.VISIBLE);
            }
            else
            {
                contentView.setViewVisibility(R.id.notification_alert_image, View.GONE);
            }

	        // build the pending open intent
	        Intent notificationIntent = new Intent();
	        // Opens the app's activity by a class name built from DCIApplication fields. CLEAR_TOP
	        // closes any activities above an existing instance instead of stacking a new one on
	        // top.
	        notificationIntent.setClassName(DCIApplication.packageName,
	        		DCIApplication.packageName + "." + DCIApplication.activityClassName)
	        		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        // With request code 0 and flags 0, an equal PendingIntent that already exists is
	        // returned and reused.
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

	        int selectedStatusBarIcon = R.drawable.status_icon_default;

	        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
	        String statusBarTypeStr = settings.getString("preferences_notifications_type", "Temperature");
	        if(statusBarTypeStr.equals("Temperature"))
	        {
	            // The "Temperature" type picks a temperature icon and "Condition" picks a
	            // condition icon; any other value keeps the default icon.
	            selectedStatusBarIcon = WeatherUnits.getTemperatureIconResource(temperature);
	        }
	        else if(statusBarTypeStr.equals("Condition"))
	        {
	            // conditionIcon is called with the code offset by 1000, so condition 7 looks up
	            // 1007.
	            selectedStatusBarIcon = AppUtils.conditionIcon(1000+condition);
	        }

	        Notification note = new Notification(selectedStatusBarIcon, tickerText, System.currentTimeMillis());
	        // Real temperatures are offset by 1000, so -5 gives level 995 and 72 gives 1072. A
	        // missing temperature stays Integer.MAX_VALUE, because adding 1000 to it would
	        // overflow.
	        note.iconLevel = temperature == Integer.MAX_VALUE ? temperature : 1000+temperature;
			// An ongoing notification stays in place when the user clears notifications.
			note.flags |= Notification.FLAG_ONGOING_EVENT;
	        note.contentView = contentView;
	        note.contentIntent = contentIntent;

	        // send the notification to the status bar
	        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	        // Posting under the same id replaces the previous notification instead of adding
	        // another; the shutdown case cancels by this id.
	        nm.notify(DCI_WEATHER_STATUS_ID, note);

		}
	}

	/**
	 * Returns true only when following is active and startDetection does not throw; any exception
	 * is printed and reported as false.
	 */
	static boolean refreshLocation()
	{
		// only refresh when the notification follows the location
		if(!NotificationController.isNotificationActive())
			return false;

		// Refresh the location store
		try
		{
			DCIApplication.getLocationDetector().startDetection();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Runs on the handler thread for a refresh and on the main thread when
	 * LocationDetectionReceiver calls it, because that receiver is registered without a scheduler.
	 */
	final void updateNotification()
	{
		// the location and data to be updated
		SavedLocation location;
		CurrentConditions currents = null;
		AlertSummary alerts = null;

        // use the followed location when the notification follows the location
        if(NotificationController.isNotificationActive()) {
        	location = DCIApplication.getLocationProvider().getMobileLocation();
        } else {
            location = DCIApplication.getLocationProvider().getCurrentLocation();
        }

        // check if the location is the saved location
        // if so pull current and alert conditions from the manager using the cache
        Cursor cursor;
        // This compares references: only the same SavedLocation object as the provider's current
        // location uses the WeatherManager cache, and an equal but separate object is loaded from
        // the content provider.
        if(DCIApplication.getLocationProvider().getCurrentLocation() == location) {
            currents = WeatherManager.getInstance().getCurrentsCached();
    	} else {
    	    // otherwise load them from the content provider
            cursor = getContentResolver().query(WeatherManager.currentsUri(location, false), null, null, null, null);
            // An empty cursor leaves currents null, which suppresses the notification below,
            // although the widgets still refresh.
            if(cursor.moveToFirst()) {
                currents = new CurrentConditions();
                currents.restoreFrom(getContentResolver(), cursor);
            }
            cursor.close();
        }

        if(DCIApplication.getLocationProvider().getCurrentLocation() == location) {
            alerts = WeatherManager.getInstance().getAlertsCached();
        } else {
            cursor = getContentResolver().query(WeatherManager.severeUri(location, false), null, null, null, null);
            if(cursor.moveToFirst()) {
            	alerts = new AlertSummary();
            	alerts.restoreFrom(getContentResolver(), cursor);
            }
            cursor.close();
        }

        // only show a notification when current conditions are available
        if(currents != null) {
        	// A new location shows its display name; a stored location shows its saved name.
        	String locationName = location.isNew() ? location.getDisplayName() : location.getName();

        	String typePreference = NotificationController.getTypePreference(); // whether notification ticker texts and icons should display temp or condition...
        	// With temp text T, location L and description D, the "Condition" type gives the
        	// ticker "T - L - D", while "Temperature" gives "L - D" because the icon already shows
        	// the temperature.
        	String tempPrefix = (typePreference.equals("Temperature")) ? "" : currents.getTempText() + " - ";
        	String tickerText = tempPrefix + locationName + " - " + currents.getWxDescription();
        	String notificationBarTitle = locationName; // should always be location name
        	String notificationBarText = currents.getWxDescription(); // should be a weather description of some sort
        	String updatedText = "Updated ";
        	// -1 stands for no watch or warning; when both are present, the warning wins because
        	// it is checked first.
        	int severeLevel = -1;
        	if(alerts != null) {
                if(alerts.hasWarningsOrWatches()) {
                    if(alerts.getWarningCount() > 0)
                    	severeLevel = AlertSeverity.WARNING.getPriority();
                    else if(alerts.getWatchCount() > 0)
                    	severeLevel = AlertSeverity.WATCH.getPriority();
                }
        	}

            // append the current time to timestamp
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
            // "h:mm a" uses the default locale, giving for example "Updated 3:07 PM".
            updatedText += timeFormat.format(new Date());

        	showNotification(tickerText, notificationBarTitle, notificationBarText, currents.getWxTypeCode(), currents.getTemp(), severeLevel, updatedText);

        }

        // refresh all widgets
        DCIApplication.refreshWidgets(this);
	}
}
