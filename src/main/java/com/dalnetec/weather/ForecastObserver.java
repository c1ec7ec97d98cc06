/*
 * Content observer for the forecast URI: on a change it re-reads the forecast without forcing a
 * refresh, lets WeatherManager cache and broadcast it, and then asks DCIApplication to refresh
 * widgets.
 */
package com.dalnetec.weather;

import android.database.ContentObserver;
import android.os.Handler;

import com.dalnetec.DCIApplication;
import com.dalnetec.forecast.Forecast;

final class ForecastObserver extends ContentObserver
{

    private WeatherManager manager;
    
    ForecastObserver(WeatherManager manager, Handler handler)
    {
        super(handler);
        this.manager = manager;
    }
    
    @Override
    public final void onChange(boolean selfChange)
    {
        Forecast forecast = manager.queryForecast( false );
        // Runs before the widget refresh, so the manager's cache already holds the new forecast
        // when widgets read it.
        manager.notifyForecast( forecast );
        // refresh widgets with the new data
        DCIApplication.refreshWidgets(DCIApplication.getInstance());
    } 
}
