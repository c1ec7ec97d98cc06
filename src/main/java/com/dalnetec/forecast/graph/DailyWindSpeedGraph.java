/*
 * Daily wind speed graph item. It plots the series from getPoints(6, true) over a grid every 10
 * units with no unit suffix, then sets the hour labels and requests a refresh. When WeatherUnits
 * reports a unit system other than 0, the points are converted to km/h before plotting, and both
 * branches use the same grid step. createArguments sends GRAPH_ID 4.
 */
package com.dalnetec.forecast.graph;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;

import com.dalnetec.forecast.Forecast;
import com.dalnetec.forecast.ForecastGraphs;
import com.dalnetec.home.DashboardController;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.WeatherUnits;

import java.util.ArrayList;

public final class DailyWindSpeedGraph extends BaseForecastGraph {

	private Paint windSpeedPaint;

	public DailyWindSpeedGraph(Context context, DashboardController controller) {
		super(context, controller);
		setTitle(getContext().getResources().getString(R.string.forecast_graph_daily_windSpeed_title_widget));
	}
	
	@Override
	protected final Bundle createArguments() {
		Bundle args = new Bundle();
		args.putInt("GRAPH_ID", 4);
		return args;
	}
	
	@Override
	protected final boolean drawGraph(Forecast forecast, ForecastGraphs graphs) {
		boolean ret = false;
		if (super.drawGraph(forecast, graphs)) {
			if(WeatherUnits.getUnitSystem()==0){
				ArrayList<PointF> windSpeedPoints = graphs.getPoints(6, true);
				graphView.addSeries(windSpeedPoints, windSpeedPaint);
				graphView.setGrid(10, paint,"");//TODO localize this units text
			}
			else{
				ArrayList<PointF> windSpeedPoints = graphs.getPoints(6, true);
				// The conversion works on the same list that is then added as the series, so the
				// plotted values are in km/h.
				WeatherUnits.convertPointsToKmh(windSpeedPoints);
				graphView.addSeries(windSpeedPoints, windSpeedPaint);
				graphView.setGrid(10, paint,"");//TODO localize this units text
			}
			graphView.setXLabels(this.hours, paint);
 			setSnapshotEnabled(true);
			requestRefresh();
			ret = true;
		}
		return ret;
	}

	@Override
	public final CharSequence getLabel() {
		return getContext().getResources().getString(R.string.forecast_graph_daily_windSpeed_title_widget);
	}

	@Override
	protected final void createPaints() {
 		super.createPaints();

		// Created once and reused across redraws. The fill-and-stroke style with width 4 draws the
		// series as a filled shape rather than a bare line.
		if (windSpeedPaint == null) {
			windSpeedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			windSpeedPaint.setColor(getContext().getResources().getColor(R.color.forecast_graph_windspeedcolor));
			windSpeedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			windSpeedPaint.setStrokeWidth(4f);
		}
	}
	
}
