package com.dalnetec.forecast;

import android.view.View;

final class ForecastRefreshAltListener implements View.OnClickListener {
   private ForecastActivity activity;
   
   ForecastRefreshAltListener(final ForecastActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(final View view) {
      // Does the same as ForecastRefreshListener: enters refresh mode, clears the other modes and
      // hides the panel.
      activity.selectRefreshMode();
      activity.clearResetMode();
      activity.clearPanelMode();
      activity.hideButtonPanel();
      activity.showRefreshView();
   }
}
