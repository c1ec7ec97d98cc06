/*
 * Hourly temperature and dew point graph item. It plots getPoints(0, true) and getPoints(4, true)
 * over a grid every 10 units labelled with WeatherUnits.degreeSymbol, converting both lists to
 * Celsius when the unit system is not 0. createArguments sends GRAPH_ID 0. The temperature line
 * uses stroke width 3. The dew point paint is fill-and-stroke with no stroke width set, so it
 * keeps Paint's default width.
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

public final class HourlyTempDewpointGraph extends BaseForecastGraph {

	private Paint tempPaint;
	private Paint dewpointPaint;

	public HourlyTempDewpointGraph(Context context, DashboardController controller) {
		super(context, controller);
		setTitle(getContext().getResources().getString(R.string.forecast_temp_hourly_graph_title_tempDewpt_plain));
	}
	
	@Override
	protected final Bundle createArguments() {
		Bundle args = new Bundle();
		args.putInt("GRAPH_ID", 0);
		return args;
	}
	
	@Override
	protected final boolean drawGraph(Forecast forecast, ForecastGraphs graphs) {
		boolean ret = false;
		if (super.drawGraph(forecast, graphs)) {
			
			ArrayList<PointF> tempPoints;
			ArrayList<PointF> dewptPoints;
			if(WeatherUnits.getUnitSystem()==0)
			{
				tempPoints =  graphs.getPoints(0, true);
				dewptPoints =  graphs.getPoints(4, true);
			}
			else
			{
				tempPoints =  graphs.getPoints(0, true);
				dewptPoints =  graphs.getPoints(4, true);

				// Both series are converted together so they stay comparable on the one degree
				// grid. The temperature series index matches the one the feels-like graph uses.
				WeatherUnits.convertPointsToCelsius(tempPoints);
				WeatherUnits.convertPointsToCelsius(dewptPoints);
			}

			graphView.addSeries(tempPoints, tempPaint);
			graphView.addSeries(dewptPoints, dewpointPaint);
			graphView.setGrid(10, paint, WeatherUnits.degreeSymbol); // TODO localize this units text
			// The hour labels come from the base drawGraph, which refilled hours just before this
			// override added its series.
			graphView.setXLabels(this.hours, paint);
 			setSnapshotEnabled(true);
			requestRefresh();
			ret = true;
		}
		return ret;
	}

	@Override
	public final CharSequence getLabel() {
		return getContext().getResources().getString(R.string.forecast_temp_hourly_graph_title_tempDewpt_plain);
	}

	@Override
	protected final void createPaints() {
 		super.createPaints();

		// createPaints runs on every drawGraph, so paints are built only once per instance.
		if (tempPaint == null) {
			tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			tempPaint.setColor(getContext().getResources().getColor(R.color.forecast_temp));
            tempPaint.setStyle(Paint.Style.STROKE);
			tempPaint.setStrokeWidth(3f);
		}
		
		if (dewpointPaint == null) {
			dewpointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dewpointPaint.setColor(getContext().getResources().getColor(R.color.forecast_dewpoint));
			dewpointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
	}
	
}
