/*
 * Click handler for a zoom-out control. It reads the MapView's renderer anew on every click, so a
 * renderer set after construction is still used.
 */
package com.dalnetec.map;

import android.view.View;

final class ZoomOutListener
    implements android.view.View.OnClickListener
{
    private MapView mapView;

    ZoomOutListener(MapView mapView)
    {
        this.mapView = mapView;
    }

    @Override
    public final void onClick(View view)
    {
        // Does nothing while the renderer is null.
        if (mapView.renderer != null)
        {
            mapView.renderer.zoomOut();
        }
    }
}
