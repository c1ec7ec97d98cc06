/*
 * Re-reads current conditions whenever the observed content changes, hands them to the
 * WeatherManager it was built with, then refreshes the app widgets. The Handler given to the
 * constructor decides which thread onChange runs on.
 */
package com.dalnetec.weather;

import android.database.ContentObserver;
import android.os.Handler;

import com.dalnetec.DCIApplication;
import com.dalnetec.currents.CurrentConditions;

final class CurrentsObserver extends ContentObserver
{
    private WeatherManager manager;
    
    CurrentsObserver(WeatherManager manager, Handler handler)
    {
        super(handler);
        this.manager = manager;
    }
    
    @Override
    public final void onChange(boolean selfChange)
    {
        CurrentConditions currents = WeatherManager.queryCurrents( manager.location, false );
        manager.notifyCurrents( currents );
        // refresh widgets with the new data
        DCIApplication.refreshWidgets(DCIApplication.getInstance());
    }
    

}
