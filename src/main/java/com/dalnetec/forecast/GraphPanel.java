/*
 * Bundles the views of one forecast graph. TempGraphListener, for one, reads graph and scroll from
 * the activity's tempPanel to pass them to scrollToSelection.
 */
package com.dalnetec.forecast;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.dalnetec.widget.DCIGraphView;

/**
 * Holds the graph view, its scroll container and content view; each stays null until assigned.
 */
final class GraphPanel {
   public DCIGraphView graph = null;
   public HorizontalScrollView scroll = null;
   public View view = null;
   
   GraphPanel(final ForecastActivity activity) {
      super();
      this.activity = activity;
   }
   
   private ForecastActivity activity;
}
