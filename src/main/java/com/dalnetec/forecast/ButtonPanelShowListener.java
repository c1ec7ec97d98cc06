package com.dalnetec.forecast;

import android.view.View;

import com.dalnetec.mycast.full.R;

final class ButtonPanelShowListener implements View.OnClickListener {
   private ForecastActivity activity;
   
   ButtonPanelShowListener(final ForecastActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(final View view) {
      // Enters panel mode and clears the reset and refresh modes before showing the panel, then
      // reapplies the current display mode.
      activity.selectPanelMode();
      activity.clearResetMode();
      activity.clearRefreshMode();
      activity.rootView.findViewById(R.id.forecast_button_panel).setVisibility(View.VISIBLE);
      activity.updateButtonPanel();
      activity.setDisplayMode(activity.displayMode);
   }
}
