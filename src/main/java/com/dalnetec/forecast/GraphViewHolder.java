package com.dalnetec.forecast;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.dalnetec.widget.DCIGraphView;

/**
 * Holds the graph view, its scroll container and content view; each stays null until assigned.
 */
final class GraphViewHolder {
   public DCIGraphView graphView = null;
   public HorizontalScrollView scrollView = null;
   public View contentView = null;
   
   GraphViewHolder(final ForecastActivity activity) {
      super();
      this.activity = activity;
   }
   
   private ForecastActivity activity;
}
