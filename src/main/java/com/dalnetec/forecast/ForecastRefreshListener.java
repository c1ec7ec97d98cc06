package com.dalnetec.forecast;

import android.view.View;

final class ForecastRefreshListener implements View.OnClickListener {
   private ForecastActivity activity;
   
   ForecastRefreshListener(final ForecastActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(final View view) {
      // Enters refresh mode, clears the reset and panel modes and hides the button panel before
      // showing the refresh view.
      activity.selectRefreshMode();
      activity.clearResetMode();
      activity.clearPanelMode();
      activity.hideButtonPanel();
      activity.showRefreshView();
   }
}
