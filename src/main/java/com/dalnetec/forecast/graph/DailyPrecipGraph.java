/*
 * Daily precipitation graph item. After the base class prepares the view, it plots the series from
 * getPoints(10, true) in a filled paint, adds a grid every 10 units labelled "%", fixes the value
 * range and sets the hour labels. createArguments sends GRAPH_ID 3 to the forecast screen.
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

import java.util.ArrayList;

public final class DailyPrecipGraph extends BaseForecastGraph {

	private Paint precipPaint;

	public DailyPrecipGraph(Context context, DashboardController controller) {
		super(context, controller);
		setTitle(getContext().getResources().getString(R.string.forecast_graph_daily_precip_title_widget));
	}
	
	@Override
	protected final Bundle createArguments() {
		Bundle args = new Bundle();
		args.putInt("GRAPH_ID", 3);
		return args;
	}
	
	@Override
	protected final boolean drawGraph(Forecast forecast, ForecastGraphs graphs) {
		boolean ret = false;
		if (super.drawGraph(forecast, graphs)) {
			ArrayList<PointF> precipPoints = graphs.getPoints(10, true);
			graphView.addSeries(precipPoints, precipPaint);
			graphView.setGrid(10, paint, "%"); // TODO localize this units text
			graphView.useFixedRange();	 
			graphView.setXLabels(this.hours, paint);
 			// The snapshot and refresh request come only after the series, grid and labels are
 			// set, so the refreshed item shows the finished graph.
 			setSnapshotEnabled(true);
			requestRefresh();
			ret = true;
		}
		return ret;
	}

	@Override
	public final CharSequence getLabel() {
		return getContext().getResources().getString(R.string.forecast_graph_daily_precip_title_widget);
	}

	@Override
	protected final void createPaints() {
 		super.createPaints();

		// Built once per instance even though createPaints runs on every redraw.
		// super.createPaints first sets up the shared label paint used for the grid and x labels.
		if (precipPaint == null) {
			precipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			precipPaint.setColor(getContext().getResources().getColor(R.color.forecast_graph_precipcolor));
			precipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			precipPaint.setStrokeWidth(4f);
		}
	}
	
}
