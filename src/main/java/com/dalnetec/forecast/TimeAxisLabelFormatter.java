package com.dalnetec.forecast;

import android.text.format.Time;

import com.dalnetec.DCIApplication;
import com.dalnetec.widget.LabelFormatter;

final class TimeAxisLabelFormatter implements LabelFormatter {
   private ForecastActivity activity;
   
   TimeAxisLabelFormatter(final ForecastActivity activity) {
      this.activity = activity;
   }

   @Override
   public final String formatLabel(final float value) {
      // value is in seconds since the epoch, so it is scaled to milliseconds. Without a known
      // location time zone, the device default is kept.
      final Time t = new Time();
      t.set((long)(value * 1000));
      if (DCIApplication.getLocationProvider().getCurrentLocation() != null && DCIApplication.getLocationProvider().getCurrentLocation().getTimeZone() != null) {
         t.switchTimezone(DCIApplication.getLocationProvider().getCurrentLocation().getTimeZoneId());
      }
      return t.format("%l %P");
   }
}
