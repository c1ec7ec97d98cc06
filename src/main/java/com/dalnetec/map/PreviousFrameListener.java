package com.dalnetec.map;

import android.view.View;

final class PreviousFrameListener
    implements android.view.View.OnClickListener
{
    private MapView mapView;

    PreviousFrameListener(MapView mapView)
    {
        this.mapView = mapView;
    }

    /**
     * Does nothing while the renderer is null.
     */
    @Override
    public final void onClick(View view)
    {
        if (mapView.renderer != null)
        {
            mapView.renderer.zoomIn();
        }
    }
}
