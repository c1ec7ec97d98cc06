package com.dalnetec.forecast;

import android.view.View;

final class ResetViewAltListener implements View.OnClickListener {
   private ForecastActivity activity;
   
   ResetViewAltListener(final ForecastActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(final View view) {
      // Does the same as ResetViewListener: enters reset mode, clears the other modes and hides
      // the panel.
      activity.selectResetMode();
      activity.clearRefreshMode();
      activity.clearPanelMode();
      activity.hideButtonPanel();
      activity.showResetView();
   }
}
