/*
 * Sets up the application: it builds the dashboard's home items and, at start-up, records
 * MyCastActivity as the activity class name and MyCastPreferences as the preferences screen in
 * DCIApplication's fields.
 */
package com.dalnetec.mycast.full;

import android.content.Context;

import com.dalnetec.DCIApplication;
import com.dalnetec.alerts.AlertsHomeItem;
import com.dalnetec.currents.CurrentsHomeItem;
import com.dalnetec.forecast.DailyForecastCard;
import com.dalnetec.home.DashboardController;
import com.dalnetec.map.RadarLayer;
import com.dalnetec.widget.PlaceholderWidget;

import java.util.ArrayList;
import java.util.List;

public class MyCastApplication extends DCIApplication {
	
	// Override DCIApplication
	@Override 
	public final List loadHomeItems(final Context context, final DashboardController dashboard) {
		// The adds fix the order: currents, daily forecast, alerts, radar layer, then placeholder;
		// the capacity of 5 matches the five items.
		List items = new ArrayList(5);
		
		CurrentsHomeItem currentsItem = new CurrentsHomeItem(context, dashboard);
		DailyForecastCard forecastItem = new DailyForecastCard(context, dashboard);
		AlertsHomeItem alertsItem = new AlertsHomeItem(context, dashboard);
		RadarLayer transparentMapItem = new RadarLayer(context, dashboard);
		PlaceholderWidget placeHolderItem = new PlaceholderWidget(context, dashboard);

		
		items.add(currentsItem);
		items.add(forecastItem);
		items.add(alertsItem);
		items.add(transparentMapItem);
		items.add(placeHolderItem);
		
		
		return items;
	}

	// Override DCIApplication
	@Override
	public void onCreate() {
		super.onCreate();
		activityClassName = "MyCastActivity";
		DCIApplication.preferencesActivity = MyCastPreferences.class;
	}
}
