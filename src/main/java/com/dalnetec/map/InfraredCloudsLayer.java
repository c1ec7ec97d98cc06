/*
 * Home-screen map widget that shows infrared clouds for one saved location. It names its cached
 * image from the location's row id and passes layer index 2, which getLayerPath maps to the
 * infrared clouds tile path.
 */
package com.dalnetec.map;

import android.content.Context;
import android.os.Bundle;

import com.dalnetec.DCIApplication;
import com.dalnetec.home.DashboardController;
import com.dalnetec.location.SavedLocation;

/**
 * Map widget for the infrared clouds layer.
 * 
 */
public final class InfraredCloudsLayer extends MapHomeWidget {
    private SavedLocation location;

    public InfraredCloudsLayer(Context context, DashboardController controller) {
        super(context, controller);
        setTitle("Infrared Clouds");
        // Starts with the provider's current location, which is replaced only through
        // updateLocation.
        location = DCIApplication.getLocationProvider().getLocation();
    }

    protected final String getCacheName() {
        // A row id of 7 gives "7_ir_sat.png"; a null location here throws a NullPointerException.
        return location.getRowId().toString() + "_ir_sat.png";
    }

    public final void updateLocation(SavedLocation newLocation) {
        this.location = newLocation;
    }

    public final CharSequence getLabel() {
        return "Infrared Clouds";
    }

    public final SavedLocation getLocation() {
        return location;
    }

    protected final void onItemClick() {
        super.onItemClick();
    }

    protected final Bundle getExtras() {
        Bundle extras = new Bundle();
        extras.putInt("MAP_LAYER_EXTRA", 2);

        return extras;
    }

    @Override
    protected final int getMapType() {
        return 1;
    }

}
