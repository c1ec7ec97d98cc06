package com.dalnetec.forecast;

import android.view.View;

final class ResetViewListener implements View.OnClickListener {
   private ForecastActivity activity;
   
   ResetViewListener(final ForecastActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(final View view) {
      // Enters reset mode, clears the other two modes and hides the button panel before showing
      // the reset view.
      activity.selectResetMode();
      activity.clearRefreshMode();
      activity.clearPanelMode();
      activity.hideButtonPanel();
      activity.showResetView();
   }
}
