/*
 * Home-screen map widget that shows radar for one saved location. It names its cached image from
 * the location's row id and passes layer index 0, which getLayerPath maps to the radar tile path.
 */
package com.dalnetec.map;

import android.content.Context;
import android.os.Bundle;

import com.dalnetec.DCIApplication;
import com.dalnetec.home.DashboardController;
import com.dalnetec.location.SavedLocation;

/**
 * Map widget for the radar layer.
 * 
 */
public final class RadarLayer extends MapHomeWidget {
    private SavedLocation location;

    public RadarLayer(Context context, DashboardController controller) {
        super(context, controller);
        setTitle("Radar");
        // Captures the provider's location at construction; later changes arrive only through
        // updateLocation.
        location = DCIApplication.getLocationProvider().getLocation();
    }

    protected final String getCacheName() {
        // A row id of 7 yields "7_radar.png", so each location keeps its own cached image.
        return location.getRowId().toString() + "_radar.png";
    }

    public final void updateLocation(SavedLocation newLocation) {
        this.location = newLocation;
    }

    public final CharSequence getLabel() {
        return "Radar Map";
    }

    public final SavedLocation getLocation() {
        return location;
    }

    protected final void onItemClick() {
        super.onItemClick();
    }

    protected final Bundle getExtras() {
        Bundle extras = new Bundle();
        extras.putInt("MAP_LAYER_EXTRA", 0);

        return extras;
    }

    @Override
    protected final int getMapType() {
        return 2;
    }

}
