package com.dalnetec.map;

import android.content.DialogInterface;

final class LayerDialogConfirmListener implements DialogInterface.OnClickListener {

    private MapActivity activity;

    LayerDialogConfirmListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Read before setLayerType so the map refreshes only when the map mode changes.
        int oldMapMode = activity.mapMode;

        activity.setLayerType(which);

        // Only refresh the map after the activity state changes.
        if (activity.mapMode != oldMapMode) {
            activity.mapView.refresh();
        }

        // Removed whether or not the layer changed.
        activity.removeDialog(1);
    }
}
