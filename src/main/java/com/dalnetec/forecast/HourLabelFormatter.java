/*
 * Turns a graph axis value in epoch seconds into an hour label. The current location's time zone
 * is read from DCIApplication on every call, so labels follow a location change without rebuilding
 * the formatter.
 */
package com.dalnetec.forecast;

import android.text.format.Time;

import com.dalnetec.DCIApplication;
import com.dalnetec.widget.LabelFormatter;

final class HourLabelFormatter implements LabelFormatter {
   private ForecastActivity activity;
   
   HourLabelFormatter(final ForecastActivity activity) {
      this.activity = activity;
   }

   @Override
   public final String format(final float value) {
      // value is in seconds since the epoch, so it is scaled to milliseconds. Without a known
      // location time zone, the device default is kept.
      final Time t = new Time();
      t.set((long)(value * 1000));
      if (DCIApplication.getLocationProvider().getLocation() != null && DCIApplication.getLocationProvider().getLocation().getTimezone() != null) {
         t.switchTimezone(DCIApplication.getLocationProvider().getLocation().getTimezone());
      }
      // %l gives the 12-hour hour padded with a space and %P a lowercase am or pm, so 15:00 in the
      // chosen zone prints as " 3 pm".
      return t.format("%l %P");
   }
}
