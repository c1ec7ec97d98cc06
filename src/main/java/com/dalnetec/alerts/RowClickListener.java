package com.dalnetec.alerts;

import android.view.View;

import com.dalnetec.mycast.full.R;
import com.dalnetec.widget.OnLayoutNotificationLayout;

import java.util.Iterator;

/**
 * Accordion behaviour: tapping a row closes every other row's details, and toggles its own.
 */
final class RowClickListener implements View.OnClickListener {

	private AlertsActivity activity;
	final AlertRowViews alertRow;

	RowClickListener(AlertsActivity activity, AlertRowViews alertRow) {
		this.activity = activity;
		this.alertRow = alertRow;
	}

	@Override
	public final void onClick(View v) {
		// This loop hides every alert description that is not the
		// one being clicked.
		for (Iterator i = activity.alertRows.iterator(); i.hasNext();) {
			AlertRowViews row = (AlertRowViews) i.next();
			
			if (row != alertRow) {
				row.extraLayout.setVisibility(View.GONE);
				row.moreButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.dropdown_buttons_closed));
			}
		}
		
		// toggle the details of the tapped alert
		switch (alertRow.extraLayout.getVisibility()) {
			// Only GONE and VISIBLE are handled. An INVISIBLE layout is left unchanged.
			case View.GONE: {
				alertRow.extraLayout.setVisibility(View.VISIBLE);
				alertRow.moreButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.dropdown_buttons_open));
				break;
			}
			case View.VISIBLE: {
				alertRow.extraLayout.setVisibility(View.GONE);
				alertRow.moreButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.dropdown_buttons_closed));
			}
		}
		
		// other items in the scroll view may have disappeared
		// so after the size changes we should make sure that
		// we see the thing that was clicked
		OnLayoutNotificationLayout layout = alertRow.extraLayout;
		layout.setLayoutListener(new RowLayoutListener(this, layout));
	}
}
