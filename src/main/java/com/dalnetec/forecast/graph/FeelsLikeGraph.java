/*
 * Item graphing temperature and feels-like temperature together. It plots the series from
 * getPoints(0, true) and getPoints(3, true) as two lines over a grid every 10 units labelled with
 * WeatherUnits.degreeSymbol. Both lists are converted to Celsius when the unit system is not 0, so
 * the two lines share one scale in either branch. createArguments sends GRAPH_ID 1, and
 * createPaints gives each line its own colour with stroke width 4.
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

/**
 * Temperature / feels-like temperature graph.
 */
public final class FeelsLikeGraph extends BaseForecastGraph {

	private Paint tempPaint;
	private Paint feelsLikePaint;

	public FeelsLikeGraph(Context context, DashboardController controller) {
		super(context, controller);
		setTitle(getContext().getResources().getString(R.string.forecast_graph_temp_feels_like_title));
	}

	@Override
	protected final Bundle createArguments() {
		Bundle args = new Bundle();
		args.putInt("GRAPH_ID", 1);
		return args;
	}

	@Override
	protected final boolean drawGraph(Forecast forecast, ForecastGraphs graphs) {
		boolean ret = false;
		if (super.drawGraph(forecast, graphs)) {
			ArrayList<PointF> tempPoints;
			ArrayList<PointF> feelsLikePoints;

			if(WeatherUnits.getUnitSystem()==0)
			{
				tempPoints =  graphs.getPoints(0, true);
				feelsLikePoints =  graphs.getPoints(3, true);
			}
			else
			{
				tempPoints =  graphs.getPoints(0, true);
				feelsLikePoints =  graphs.getPoints(3, true);

				// Both lists must be converted. Converting only one would put the two lines on
				// different scales under a single degree grid.
				WeatherUnits.convertPointsToCelsius(tempPoints);
				WeatherUnits.convertPointsToCelsius(feelsLikePoints);
			}

			// Temperature is added first, so the feels-like line is the second series and uses the
			// second paint.
			graphView.addSeries(tempPoints, tempPaint);
			graphView.addSeries(feelsLikePoints, feelsLikePaint);
			graphView.setGrid(10, paint, WeatherUnits.degreeSymbol); // TODO localize this units text
			graphView.setXLabels(this.hours, paint);
			setSnapshotEnabled(true);
			requestRefresh();
			ret = true;
		}
		return ret;
	}

	@Override
	public final CharSequence getLabel() {
		return getContext().getResources().getString(R.string.forecast_graph_temp_feels_like_title);
	}

	@Override
	protected final void createPaints() {
		super.createPaints();

		// The stroke-only style draws both series as lines rather than filled areas, so neither
		// hides the other.
		if (tempPaint == null) {
			tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			tempPaint.setColor(getContext().getResources().getColor(R.color.forecast_temp));
			tempPaint.setStyle(Paint.Style.STROKE);
			tempPaint.setStrokeWidth(4f);
		}

		if (feelsLikePaint == null) {
			feelsLikePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			feelsLikePaint.setColor(getContext().getResources().getColor(R.color.forecast_graph_apparent_tempcolor));
			feelsLikePaint.setStyle(Paint.Style.STROKE);
			feelsLikePaint.setStrokeWidth(4f);
		}
	}

}
