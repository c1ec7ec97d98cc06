/*
 * Base for tile sources. layerTypeFor maps a layer path to 0 for the four imagery paths, 1 for the
 * weather map and -1 for anything else, and subclasses build TileBitmaps using the metrics stored
 * here.
 */
package com.dalnetec.map;

import android.util.DisplayMetrics;

public abstract class TileProvider
{
    public static int layerTypeFor(String path)
    {
        if (path.equals("/basemaps/dci/global/") ||
            path.equals("/tiles/radar/") ||
            path.equals("/tiles/irclouds/") ||
            path.equals("/tiles/visclouds/"))
            return 0;
        if (path.equals("/tiles/wxmap/"))
            return 1;
        // Any other path maps to -1, for which TileProviderHandler.providerFor returns null.
        return -1;
    }

    protected DisplayMetrics metrics;

    public abstract TileBitmap getTile(TileSpec tile);

    public void setMetrics(DisplayMetrics metrics)
    {
        this.metrics = metrics;
    }
}
