/*
 * Home dashboard map widget titled Visible Clouds. It tracks one SavedLocation, which starts as
 * the provider's current location and is replaced by updateLocation().
 */
package com.dalnetec.map;

import android.content.Context;
import android.os.Bundle;

import com.dalnetec.DCIApplication;
import com.dalnetec.home.DashboardController;
import com.dalnetec.location.SavedLocation;

public final class VisibleCloudsLayer extends MapHomeWidget {
	private SavedLocation location;

	public VisibleCloudsLayer(Context context, DashboardController controller) {
		super(context, controller);
		this.setTitle("Visible Clouds");
		location = DCIApplication.getLocationProvider().getCurrentLocation();
	}

	@Override
	protected int getMapType() {
		// The fixed map type 3 reaches the MapHomeWidget base through this override.
		return 3;
	}

	@Override
	protected void onItemClick() {
		super.onItemClick();
	}

	@Override
	protected String getCacheName() {
		// The name is the location's row id followed by _vis_sat.png; a null location or a null
		// row id throws here.
		return location.getRowId().toString() + "_vis_sat.png";
	}

	@Override
	protected Bundle getExtras() {
		Bundle result = new Bundle();
		result.putInt("MAP_LAYER_EXTRA", 1);
		return result;
	}

	@Override
	public void updateLocation(SavedLocation newLocation) {
		this.location = newLocation;
	}

	@Override
	public CharSequence getLabel() {
		return "Visible Clouds";
	}

	@Override
	public SavedLocation getLocation() {
		return location;
	}
}
