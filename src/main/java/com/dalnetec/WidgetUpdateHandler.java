/*
 * Handler that, on message 1 carrying a Bitmap, pushes that map image to each placed instance of
 * the map widget provider; other message codes are ignored. Each widget gets a RemoteViews showing
 * the current location's name, the image and an update time, or a terms prompt while terms are not
 * accepted, and tapping it opens the map activity on layer 0. Messages are handled on the Looper
 * of the thread that created the handler.
 */
package com.dalnetec;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.dalnetec.location.SavedLocationManager;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;

import java.text.SimpleDateFormat;
import java.util.Date;

final class WidgetUpdateHandler extends Handler {
    private Context context;
    
    WidgetUpdateHandler(Context context) {
        this.context = context;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // For message 1, msg.obj must hold a Bitmap; the same bitmap is set on every widget.
            Bitmap bitmap = (Bitmap) msg.obj;
            
            // The provider is addressed as packageName plus "." plus mapWidgetProviderName, so
            // that class must sit directly in that package.
            ComponentName componentName = new ComponentName(
                DCIApplication.packageName, DCIApplication.packageName + "."
                    + DCIApplication.mapWidgetProviderName);
            
            AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
            
            // When no widget is placed the array is empty and the loop does nothing.
            int[] appWidgetIds = appWidgetManager
                .getAppWidgetIds(componentName);
            for (int i = 0; i < appWidgetIds.length; i++) {
                int widgetId = appWidgetIds[i];
                
                SavedLocationManager locationProvider = DCIApplication.getLocationProvider();
                // Without a location provider this widget is left unchanged.
                if (locationProvider != null) {
                    SavedLocation currentLocation = locationProvider.getCurrentLocation();
                    Intent clickIntent = new Intent();
                    clickIntent.setClassName(DCIApplication.packageName,
                        "com.dalnetec.map.MapActivity");
                    clickIntent.putExtra("MAP_LAYER_EXTRA", 0);
                    
                    // Request code 1 with FLAG_UPDATE_CURRENT makes each pass reuse the same
                    // PendingIntent and replace its extras, so every widget shares one click
                    // target.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                        clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    
                    String locationName = null;
                    // A new location shows its display name; any other shows its stored name.
                    if (currentLocation.isNew()) {
                        locationName = currentLocation.getDisplayName();
                    }
                    else {
                        locationName = currentLocation.getName();
                    }
                    
                    // The pattern gives a 12-hour time with an AM/PM marker, e.g. 3:05 PM yields
                    // "Updated 3:05 PM".
                    SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
                    
                    String updatedTime = "Updated " + timeFormat.format(new Date());
                    RemoteViews views = new RemoteViews(
                        context.getPackageName(), R.layout.dci_map_widget);
                    
                    // Until terms are accepted the title, image and timestamp are not set, and the
                    // loading view stays visible and shows the prompt text.
                    if (PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("termsAccepted", false)) {
                        views
                            .setTextViewText(R.id.dci_map_widget_titlebar,
                                locationName);
                        views
                            .setImageViewBitmap(R.id.dci_map_widget_image,
                                bitmap);
                        views.setTextViewText(R.id.dci_map_widget_timestamp,
                            updatedTime);
                        views.setViewVisibility(R.id.dci_map_widget_loading,
                            View.GONE);
                    }
                    else {
                        views.setTextViewText(R.id.dci_map_widget_loading,
                            "Click to see terms of use.");
                    }
                    
                    // The click target is set in both branches, so a widget whose terms are not
                    // accepted still opens the map activity.
                    views
                        .setOnClickPendingIntent(R.id.dci_map_widget_body, pendingIntent);
                    
                    // The widget's whole view is replaced with this RemoteViews.
                    appWidgetManager.updateAppWidget(widgetId, views);
                }
            }
            
            break;
        }
    }
}
