package com.dalnetec.forecast;

import android.view.View;

final class SingleActionListener implements View.OnClickListener {
   private ForecastActivity activity;
   
   SingleActionListener(final ForecastActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(final View view) {
      // Delegates every click to the activity, whichever view was clicked.
      activity.performSingleAction();
   }
}
