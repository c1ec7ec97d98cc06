package com.dalnetec.forecast;

import android.view.View;

final class PrimaryButtonListener implements View.OnClickListener {
	private ForecastActivity activity;
	
	PrimaryButtonListener(ForecastActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onClick(View v) {
		// Forwards the click to the activity whichever view was clicked.
		activity.onPrimaryButtonClick();
	}
}
