/*
 * Click handler for a zoom-in control. It keeps the MapView it was built with and, on each click,
 * asks that view's current renderer to zoom in.
 */
package com.dalnetec.map;

import android.view.View;

final class ZoomInListener
    implements android.view.View.OnClickListener
{
    private MapView mapView;

    ZoomInListener(MapView mapView)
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
