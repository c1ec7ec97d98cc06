package com.dalnetec.map;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.FloatMath;

import java.util.ArrayList;

public final class MapTileMath {
    /**
     * Uses 2^zoom as the scale and 256-pixel tiles, e.g. zoom 3 gives scale 8.
     */
    public static PointF projectLatLon(float lat, float lon, float zoom) {
        return projectLatLonWithScale(lat, lon, zoom, (float) Math.pow(2, zoom),
                256);
    }

    public static PointF projectLatLonWithScale(float lat, float lon,
            float zoom, float zoom2toN, float tileWidth) {
        // Projects lat / lon to an arbitrary point.
        final float tilesPerRow = (float) Math.pow(2, zoom);
        // roughly 256 / 360 pixels per degree, scaled by zoom2toN
        final float pixelsPerDegree = 0.71111083F * zoom2toN;

        // Mercator y: ln(tan(lat/2 + 45°)) in degrees; lat 0 gives 0 and it grows without bound
        // toward ±90.
        float y = (float) (pixelsPerDegree * Math.toDegrees(Math.log(Math.tan(Math
                .toRadians(lat)
                / 2 + Math.PI / 4))));
        // Longitude -180 maps to x 0 and +180 to 256 * zoom2toN.
        float x = (lon + 180.0F) * pixelsPerDegree;

        PointF projectedPoint = new PointF(x, y);

        // Flip the y axis and shift it by half the map height.
        projectedPoint.y = -(projectedPoint.y + tilesPerRow * tileWidth / 2);

        return projectedPoint;
    }

    /**
     * Returns null for any type outside 0 to 3.
     */
    public static String getLayerPath(int layerType) {
        String layerPath = null;

        switch (layerType) {
            case 0:
                layerPath = "/tiles/radar/";
                break;
            case 1:
                layerPath = "/tiles/visclouds/";
                break;
            case 2:
                layerPath = "/tiles/irclouds/";
                break;
            case 3:
                layerPath = "/tiles/wxmap/";
                break;
        }

        return layerPath;
    }

    public static ArrayList getTilesInRect(RectF bounds, TileGroup group,
            float tileWidth, int zoom) {
        int xmin = (int) Math.floor(bounds.left / tileWidth);
        int xmax = (int) Math.ceil(bounds.right / tileWidth);
        // Map y is negative downward, so negating the floor of top gives the upper row bound.
        int ytop = (int) -Math.floor(bounds.top / tileWidth);
        int ybottom = (int) -Math.ceil(bounds.bottom / tileWidth);

        // Rows are clamped to [0, 2^zoom); columns are not clamped.
        int ymin = Math.max(ybottom, 0);
        int ymax = Math.min(ytop, (int) Math.pow(2, zoom));

        ArrayList tiles = new ArrayList(16);

        for (int x = xmin; x < xmax; ++x)
            for (int y = ymin; y < ymax; ++y) {
                tiles.add(TileSpec.obtain(x, y, zoom, group));
            }
        return tiles;
    }

    /**
     * Returns x positions spaced tileWidth * tilesPerRow apart, all on the projected point's y, from
     * the first step at or right of the box's left edge.
     */
    public static PointF[] getGridPoints(float lat, float lon, float zoom,
            float zoom2toN, float tileWidth, final float tilesPerRow, RectF viewBBox) {
        PointF mapPoint = projectLatLonWithScale(lat, lon, zoom, zoom2toN,
                tileWidth);
        ArrayList points = new ArrayList();

        float worldWidth = tileWidth
                * tilesPerRow;
        float steps, offset;
        // E.g. left 100, point x 30, step 25: ceil(2.8) is 3, so the first point is at 105.
        steps = FloatMath.ceil((viewBBox.left - mapPoint.x) / worldWidth);
        offset = steps * worldWidth;
        float x = mapPoint.x + offset;

        while (x < viewBBox.right) {
            points.add(new PointF(x, mapPoint.y));
            x += worldWidth;
        }
        return (PointF[]) points
                .toArray(new PointF[points.size()]);
    }
}
