/*
 * Sets up a small map view around a saved location and starts one fetch task per visible tile.
 * configure() stores the view settings and rebuilds the two layers. It then projects the location
 * to map pixels at the zoom and asks each layer's TileGroup for the tiles inside a rectangle of
 * the view's size centered there. All tasks share one ConcurrentHashMap keyed by tile.
 */
package com.dalnetec.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;

import com.dalnetec.location.SavedLocation;
import com.dalnetec.units.AppUtils;
import com.dalnetec.units.TileCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class MapWidgetRenderer {
    int zoom;
    RectF bounds;
    final Handler handler;
    final TileCache tileCache;
    private String layerPath;
    final BitmapFactory.Options decodeOptions;
    int width;
    int height;
    /**
     * Sizes only the TileCache; the tile grid in configure() still uses 256.
     */
    private final int tileSize = 72;
    Bitmap tileBitmap;
    final Canvas canvas = new Canvas();
    private SavedLocation location;
    ArrayList layers;

    public MapWidgetRenderer(Handler handler) {
        this.handler = handler;
        tileCache = new TileCache(tileSize);
        decodeOptions = AppUtils.createBitmapOptions();
    }

    public final void configure(SavedLocation location, int width, int height, int zoom, String layer) {
        this.location = location;
        this.width = width;
        this.height = height;
        this.zoom = zoom;
        this.layerPath = layer;
        // Layers are rebuilt on each call. The basemap comes first, so WidgetTileFetchTask draws it
        // beneath the current layer.
        layers = new ArrayList();
        layers.add(new GlobalBasemapLayer());
        layers.add(new CurrentTileLayer(layerPath));
        // Half sizes use integer division, e.g. width 300 and height 201 give ±150 and ±100 around
        // centerMap.
        int boundsW = width/2;
        int boundsH = height/2;
        // A null location throws here, since it is read without a check.
        PointF centerMap = MapTileMath.projectLatLon(this.location.getLatitude(), this.location.getLongitude(), zoom);
        bounds = new RectF(centerMap.x-boundsW, centerMap.y-boundsH, centerMap.x + boundsW, centerMap.y + boundsH);
        ArrayList tiles = new ArrayList();
        for(Iterator<MapLayer> iter = layers.iterator(); iter.hasNext();) {
            MapLayer mapLayer = iter.next();
            TileGroup source = mapLayer.getTileGroup();
            if(source != null) {
                // tilesPerRow is 2 to the power of zoom, so 8 at zoom 3; both layers add to the
                // same list.
                source.collectVisibleTiles(tiles,tileCache,bounds,256, (float)Math.pow(2, zoom), zoom);
            }
        }
        final ConcurrentHashMap taskMap = new ConcurrentHashMap();
        for(Iterator<TileSpec> it = tiles.iterator(); it.hasNext();) {
            TileSpec tile = it.next();
            try {
                TileFetchTask task = new WidgetTileFetchTask(this, tile, taskMap, tile);
                // Each task is put into taskMap before execute() runs; a failure for one tile is
                // logged and the remaining tiles still start.
                taskMap.put(tile, task);
                task.execute();
            } catch (Exception e) {
                Log.w("MapWidget", "Failed getting tile " + tile, e);
            }
        }
    }
}
