/*
 * Dashboard item that shows one forecast graph and, when activated, opens ForecastActivity.
 * buildContent inflates the layout, finds the graph view, sets up a Time in the saved location's
 * time zone and draws from WeatherManager's cached forecast and graphs, and onShown redraws from
 * the same cache. drawGraph here only resets the view and sets the hour labels, day fill and night
 * bands. Subclasses override drawGraph, call it first and add their own series only when it
 * returns true. createPaints builds the shared label paint once, and subclasses extend it for
 * their series paints.
 */
package com.dalnetec.forecast.graph;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;

import com.dalnetec.DCIApplication;
import com.dalnetec.forecast.Forecast;
import com.dalnetec.forecast.ForecastActivity;
import com.dalnetec.forecast.ForecastGraphs;
import com.dalnetec.home.DashboardController;
import com.dalnetec.home.ViewHomeItem;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.weather.WeatherManager;
import com.dalnetec.widget.DCIGraphView;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Base class for the forecast graph home items.
 */
public abstract class BaseForecastGraph extends ViewHomeItem {
	
	private SharedPreferences prefs;

	public BaseForecastGraph(Context context, DashboardController controller) {
		super(context, controller);

		// We'll need these preferences, so create them
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Abstract method to create arguments Bundle for use by onActivate method
	 */
	protected abstract Bundle createArguments();

	/**
	 * Created only in buildContent and used for the night bands in drawGraph. drawGraph builds the
	 * content first when contentView is null, so time is always set before it is read.
	 */
	private Time time;
	public DCIGraphView graphView;
	protected Paint paint;

	/**
	 * Rebuilt on every drawGraph call, then passed by subclasses to setXLabels after they add
	 * their series.
	 */
	protected ArrayList hours;

	/**
	 * Clears the graph and draws the day/night background.
	 * 
	 * @return false if the forecast, the graphs or the current location is missing
	 */
	protected boolean drawGraph(Forecast forecast, ForecastGraphs graphs) {
		boolean ret = false;
		// The location's time zone is needed to place the hour labels, so a missing location
		// aborts the draw like a missing forecast.
		if ((forecast != null) && (graphs != null) && (DCIApplication.getLocationProvider().getLocation() != null)) {
			// buildContent assigns contentView before it calls drawGraph, so this nested call does
			// not loop back into buildContent.
			if (this.contentView == null) {
				this.buildContent();
			}

			createPaints();
			graphView.reset();

			// Set the times of the day for the X-axis of the graph
			hours = new ArrayList();
			ForecastActivity.addHourLabels(hours, forecast.hourly, DCIApplication.getLocationProvider().getLocation().getTimezone());

			graphView.setFillColor(this.getContext().getResources().getColor(R.color.forecast_graph_daycolor));
			
			ArrayList nightTimes = ForecastActivity.buildNightBands(time, forecast, this.getContext().getResources().getColor(
					R.color.forecast_graph_nightcolor));
			graphView.setBands(nightTimes);

			ret = true;
		}
		return ret;
	}
	
	protected void createPaints() {
		if (paint == null) {

			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextSize(12f);
		}
	}

	@Override
	protected final void buildContent() {
		this.contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.forecast_home_item_graph, null);
		graphView = (DCIGraphView) contentView.findViewById(R.id.forecast_graph_view_hourly_temp);

		final SavedLocation myLocation = DCIApplication.getLocationProvider().getLocation();

		time = new Time();
		if (myLocation != null) time.switchTimezone(myLocation.getTimezone());

		NumberFormat.getInstance().setMinimumIntegerDigits(3);

		if (myLocation != null) {
			Forecast forecast = WeatherManager.getInstance().getForecastCached();
			ForecastGraphs graphs = WeatherManager.getInstance().getGraphsCached();
			if ((forecast != null) && (graphs != null)) {
				drawGraph(forecast, graphs);
			}
		}
	}

	@Override
	protected final void onItemClick() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		}

		prefs.edit().commit();
		super.onItemClick();
	}

	@Override
	protected final void onActivate() {
		Intent intent = new Intent(getContext(), ForecastActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The activity receives mode 2 together with the GRAPH_ID bundle from the subclass's
		// createArguments.
		intent.putExtra("FORECAST_MODE", 2);
		intent.putExtras(createArguments());
		controller.launchIntent(intent);
	}

	@Override
	protected final void onShown() {
		Forecast forecast = WeatherManager.getInstance().getForecastCached();
		ForecastGraphs graphs = WeatherManager.getInstance().getGraphsCached();
		// Unlike buildContent, this passes the cache without checking it; drawGraph itself returns
		// false and draws nothing when the forecast, graphs or location is missing.
		drawGraph(forecast, graphs);
	}

	@Override
	public final boolean showsForecast() {
		return true;
	}

	@Override
	public final boolean isForecastGraph() {
		return true;
	}
}
