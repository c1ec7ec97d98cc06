/*
 * Groups the views of one forecast table row, plus the text its third column shows while
 * collapsed, into one package-private record. Its public fields all start null and are set by the
 * code that builds the row.
 */
package com.dalnetec.forecast;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnetec.widget.OnLayoutNotificationLayout;

/**
 * The views of one daily or hourly row of the forecast tables. Hourly rows leave the extra layout
 * and its views null; precipText is the text the third column shows while the row is collapsed.
 */
final class ForecastRow {
   public TableRow row = null;
   public TextView columnOne = null;
   public TextView columnTwo = null;
   public TextView columnThree = null;
   public TextView title = null;
   public ImageView icon = null;
   public ImageView moreButton = null;
   public ImageView daytimeIcon = null;
   public ImageView overnightIcon = null;
   /**
    * Stays null on hourly rows, as do the daytime and overnight views below, so code that reaches
    * these fields on an hourly row meets null.
    */
   public OnLayoutNotificationLayout extraLayout = null;
   public TextView daytimeText = null;
   public TextView overnightText = null;
   public TextView daytimeForecast = null;
   public TextView overnightForecast = null;
   public LinearLayout daytimeDetails = null;
   public LinearLayout overnightDetails = null;
   public String precipText = null;

   ForecastRow() {
   }
}
