/*
 * Supplies the hourly variant of the forecast home card. The constructor sets the title, getArgs
 * hands the forecast view a Bundle with FORECAST_MODE 0, and getLabel and getViewType give the
 * text and HOURLY_VIEW type that the ForecastHomeCard base class works with.
 */
package com.dalnetec.forecast;

import android.content.Context;
import android.os.Bundle;

import com.dalnetec.home.DashboardController;

/**
 * This is a hourly tab component that displays the hourly forecast.
 * 
 */
public final class ForecastHomeItem extends ForecastHomeCard {
    
    /**
     * Creates a new hourly forecast tab with the indicated context and controller.
     * 
     * @param context the context with which to create the tab.
     * @param controller controller of the tab.
     */
    public ForecastHomeItem(final Context context, final DashboardController controller) {
        // The title set here must match getLabel, which returns the same text.
        super(context, controller);

        setTitle("Hourly Forecast");
    }

    @Override
    protected final Bundle getArgs() {
        // A new Bundle is built on every call, so no two callers ever share or alter the same
        // arguments.
        final Bundle args = new Bundle();
        // This hourly tab passes mode 0 as FORECAST_MODE.
        args.putInt("FORECAST_MODE",
                0);

        return args;
    }
    
    @Override
    public final CharSequence getLabel() {
        return "Hourly Forecast";
    }

    @Override
    protected final int getViewType() {
        return ForecastHomeCard.HOURLY_VIEW;
    }
}
