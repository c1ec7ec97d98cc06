/*
 * Content observer for the severe-alerts URI: on each change it re-reads the alert summary without
 * forcing a refresh and hands it to WeatherManager, which caches it and calls every alerts
 * listener.
 */
package com.dalnetec.weather;

import android.database.ContentObserver;
import android.os.Handler;

import com.dalnetec.alerts.AlertSummary;

final class AlertsObserver extends ContentObserver
{
    private WeatherManager manager;
    
    AlertsObserver(WeatherManager manager, Handler handler)
    {
        super(handler);
        this.manager = manager;
    }
    
    @Override
    public final void onChange(boolean selfChange)
    {
        AlertSummary summary = manager.queryAlerts( false );
        manager.notifyAlerts( summary );
    }
}
