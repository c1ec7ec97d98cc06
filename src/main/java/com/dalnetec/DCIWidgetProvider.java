/*
 * App widget provider that builds one RemoteViews for all placed weather widgets. updateWidgets
 * reads the current location, queries stored conditions through WeatherManager only when the
 * location has a station id, and fills in the name, temperature, description and icon, or a
 * no-data message. Every widget gets the same views and a click intent that launches the main
 * activity by class name.
 */
package com.dalnetec;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.WeatherManager;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The weather app widget: the current location's name and current conditions. A tap opens the
 * home screen.
 */
public class DCIWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The ids and manager passed in are ignored; updateWidgets looks up the ids itself.
        updateWidgets(context);
    }

    /**
     * Fills every placed weather widget from the stored conditions of the current location. Does
     * nothing when no widget is placed.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                DCIApplication.packageName, DCIApplication.packageName + "." + DCIApplication.widgetProviderName));
        // Returning here skips the location lookup and the conditions query when no widget would
        // show them.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        SavedLocation location = DCIApplication.getLocationProvider().getLocation();
        CurrentConditions conditions = null;
        if (location != null) {
            views.setTextViewText(R.id.weather_widget_location,
                    TextUtils.isEmpty(location.getCity()) ? location.getName() : location.getDisplayName());

            if (location.getStationId() != null) {
                // Without a station id no query is made, and conditions stays null, so the no-data
                // branch runs.
                conditions = WeatherManager.queryCurrents(location, false);
            }
        }

        if (conditions != null) {
            views.setTextViewText(R.id.weather_widget_temperature, WeatherUnits.formatTemperatureWithUnit(conditions.getTemp()));
            views.setTextViewText(R.id.weather_widget_condition, conditions.getWxDescription());

            // Same condition drawables as WeatherTheme: "condition" and the code in three digits.
            NumberFormat format = NumberFormat.getInstance(Locale.US);
            format.setMinimumIntegerDigits(3);
            int resId = context.getResources().getIdentifier("condition" + format.format(conditions.getWxTypeCode()),
                    "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name; the icon is then left as the
            // layout sets it.
            if (resId != 0) {
                views.setImageViewResource(R.id.weather_widget_icon, resId);
            }
        } else {
            // The same no-data text is shown for both a missing location and missing conditions.
            views.setTextViewText(R.id.weather_widget_temperature, "");
            views.setTextViewText(R.id.weather_widget_condition, context.getString(R.string.no_data));
        }

        Intent homeIntent = new Intent();
        homeIntent.setClassName(DCIApplication.packageName, DCIApplication.packageName + "." + DCIApplication.activityClassName);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every update reuse one PendingIntent
        // instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.weather_widget_body, pendingIntent);

        // One call pushes the same views to every placed id.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
