/*
 * Toggles a forecast row's detail section on click. It first collapses all daily rows, then opens
 * the clicked row unless it was already open, records the open row in the activity's openRow and
 * swaps the button image to match.
 */
package com.dalnetec.forecast;

import android.view.View;

import com.dalnetec.mycast.full.R;
import com.dalnetec.widget.OnLayoutNotificationLayout;

final class DropdownClickListener implements View.OnClickListener {
	private ForecastActivity activity;
	
	DropdownClickListener(ForecastActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onClick(View v) {
        ForecastRow row = activity.findRow(v);
        OnLayoutNotificationLayout extraLayout = row.extraLayout;
        // Once the extra layout is laid out, the listener brings it fully on screen.
        extraLayout.setLayoutListener(
            new LayoutRectListener(this, extraLayout)
        );
		activity.collapseDailyRows();
		// open the clicked section unless it is the one already open
		if (row != activity.openRow) {
			activity.showRowDetails(row);
			activity.openRow = row;
			row.moreButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.dropdown_buttons_open));
		} else {
			activity.openRow = null;
			row.moreButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.dropdown_buttons_closed));
		}
		
	}		
}
