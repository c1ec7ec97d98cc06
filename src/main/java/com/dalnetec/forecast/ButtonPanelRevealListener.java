package com.dalnetec.forecast;

import android.view.View;

import com.dalnetec.mycast.full.R;

final class ButtonPanelRevealListener implements View.OnClickListener {
   private ForecastActivity activity;
   
   ButtonPanelRevealListener(final ForecastActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(final View view) {
      // Does the same as ButtonPanelShowListener: enters panel mode, clears the other modes, shows
      // the panel and reapplies the display mode.
      activity.selectPanelMode();
      activity.clearResetMode();
      activity.clearRefreshMode();
      activity.rootView.findViewById(R.id.forecast_button_panel).setVisibility(View.VISIBLE);
      activity.updateButtonPanel();
      activity.setDisplayMode(activity.displayMode);
   }
}
