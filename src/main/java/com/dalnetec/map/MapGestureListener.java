/*
 * Forwards gestures from a GestureDetector to the map renderer: double taps, touch-down (which
 * stops a running scroll), flings as velocities and scrolls as distances. Each method returns the
 * renderer's answer as whether the event was consumed.
 */
package com.dalnetec.map;

import android.view.MotionEvent;

final class MapGestureListener extends android.view.GestureDetector.SimpleOnGestureListener
{
    private MapView mapView;

    MapGestureListener(MapView mapView)
    {
        super();
        this.mapView = mapView;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e)
    {
        return mapView.renderer.onDoubleTap(e);
    }

    @Override
    public final boolean onDown(MotionEvent e)
    {
        return mapView.renderer.stopScroll();
    }

    /**
     * In GestureDetector, fling values are velocities, while scroll values are distances from the
     * previous event to the current one.
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return mapView.renderer.fling(velocityX, velocityY);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return mapView.renderer.scrollBy(distanceX, distanceY);
    }
    
    @Override
    public final boolean onSingleTapUp(MotionEvent e)
    {
        // Single taps are left unconsumed.
        return false;
    }
}
