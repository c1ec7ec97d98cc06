/*
 * App widget provider whose updates build a MapWidgetRenderer for the current location and hand it
 * a WidgetUpdateHandler to receive the result. updateWidgets returns early when no map widget is
 * placed or no location is known, so no render starts in those cases.
 */
package com.dalnetec;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

import com.dalnetec.location.SavedLocationManager;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.map.MapWidgetRenderer;

/**
 * The map app widget: a radar image around the current location, drawn by MapWidgetRenderer and
 * put into every widget by WidgetUpdateHandler.
 */
public class DCIMapWidgetProvider extends AppWidgetProvider {

    /**
     * Starts a new render when map widgets exist and a current location is known.
     */
    public static void updateWidgets(Context context) {
        // The provider class name is built from the application's package and provider names, so
        // it must name this provider for getAppWidgetIds to find the placed widgets.
        ComponentName componentName = new ComponentName(
            DCIApplication.packageName, DCIApplication.packageName + "."
                + DCIApplication.mapWidgetProviderName);
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }

        SavedLocationManager locationProvider = DCIApplication.getLocationProvider();
        // A missing location provider is treated the same as a missing location.
        SavedLocation currentLocation = (locationProvider != null) ? locationProvider.getLocation() : null;
        if (currentLocation == null) {
            return;
        }

        MapWidgetRenderer renderer = new MapWidgetRenderer(new WidgetUpdateHandler(context));
        // The numeric arguments and the tile path are fixed here, so every map widget gets the
        // same render.
        renderer.configure(currentLocation, 220, 210, 7, "/tiles/radar/");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context);
    }
}
