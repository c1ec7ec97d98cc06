/*
 * Groups references to the views of one forecast row, plus a label string, as public fields with
 * no logic of their own.
 */
package com.dalnetec.forecast;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnetec.widget.OnLayoutNotificationLayout;

final class ForecastRowHolder {
   public TextView dateText = null;
   public TextView timeText = null;
   public TextView titleText = null;
   public TextView summaryText = null;
   public TextView tempText = null;
   public TextView windText = null;
   public LinearLayout detailsLayout = null;
   public ImageView iconImage = null;
   public OnLayoutNotificationLayout notifyLayout = null;

   public ImageView conditionIcon = null;
   public TableRow detailRow = null;
   public ImageView alertIcon = null;
   public TextView precipText = null;
   public LinearLayout extraLayout = null;
   public ImageView arrowIcon = null;

   /**
    * Unlike the other fields, this holds text rather than a view.
    */
   public String label = null;
   public TextView valueText = null;

   /**
    * Assigns nothing, so every field keeps its null default until set from outside.
    */
   ForecastRowHolder() {

   }
}
