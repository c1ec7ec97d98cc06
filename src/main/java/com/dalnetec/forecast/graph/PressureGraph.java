/*
 * Pressure graph item that plots getPoints(9, true) and chooses the grid step by unit system. With
 * unit system 0 the raw points are plotted with a grid step of 1. Otherwise the points are
 * converted to hPa and the step becomes 10. createArguments sends GRAPH_ID 2.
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

public final class PressureGraph extends BaseForecastGraph {

	private Paint pressurePaint;

	public PressureGraph(Context context, DashboardController controller) {
		super(context, controller);
		setTitle(getContext().getResources().getString(R.string.forecast_graph_widget_pressure_title));
	}
	
	@Override
	protected final Bundle createArguments() {
		Bundle args = new Bundle();
		args.putInt("GRAPH_ID", 2);
		return args;
	}
	
	@Override
	protected final boolean drawGraph(Forecast forecast, ForecastGraphs graphs) {
		boolean ret = false;
		if (super.drawGraph(forecast, graphs)) {
			// Default grid step, kept for unit system 0. The hPa branch raises it to 10, and
			// setGrid reads it only after the branch below.
			int increment = 1;
			if(WeatherUnits.getUnitSystem()== 0){
				ArrayList<PointF> pressurePoints = graphs.getPoints(9, true);
				graphView.addSeries(pressurePoints, pressurePaint);
			}
			else{
				ArrayList<PointF> pressurePoints = graphs.getPoints(9, true);
				// The conversion works on the list that is added next, so the series and the step
				// of 10 both refer to hPa values.
				WeatherUnits.convertPointsToHpa(pressurePoints);
				graphView.addSeries(pressurePoints, pressurePaint);
				increment = 10;
			}
			graphView.setXLabels(this.hours, paint);
			graphView.setGrid(increment, paint, ""); // TODO localize this units text
			setSnapshotEnabled(true);
			requestRefresh();
			ret = true;
		}
		return ret;
	}

	@Override
	public final CharSequence getLabel() {
		return getContext().getResources().getString(R.string.forecast_graph_widget_pressure_title);
	}

	@Override
	protected final void createPaints() {
 		super.createPaints();

		if (pressurePaint == null) {
			pressurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			pressurePaint.setColor(getContext().getResources().getColor(R.color.forecast_graph_pressurecolor));
			pressurePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			pressurePaint.setStrokeWidth(4);
		}
	}
	
}
