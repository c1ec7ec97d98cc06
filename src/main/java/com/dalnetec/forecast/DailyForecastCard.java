/*
 * Specialises the forecast home card for daily display, with a fixed title and label, the daily
 * view type and a launch bundle for the forecast activity.
 */
package com.dalnetec.forecast;

import android.content.Context;
import android.os.Bundle;

import com.dalnetec.home.DashboardController;

public final class DailyForecastCard extends ForecastHomeCard {
	public DailyForecastCard(Context context, DashboardController controller) {
		super(context, controller);
		setTitle("Daily Forecast");
	}

	@Override
	protected final Bundle getArgs() {
		Bundle args = new Bundle();
		// Added to the forecast activity intent when the card is activated.
		args.putInt("FORECAST_MODE", 1);
		return args;
	}

	@Override
	public final CharSequence getLabel() {
		return "Daily Forecast";
	}

	@Override
	protected final int getViewType() {
		return ForecastHomeCard.DAILY_VIEW;
	}
}
