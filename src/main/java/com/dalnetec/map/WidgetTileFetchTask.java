/*
 * Fetch used when rendering a map widget. Each task fetches one tile, decodes it into the owner's
 * tileCache and removes its entry from the shared pending map. The task that leaves pending empty
 * draws every layer's visible cached tiles onto a new bitmap the size of the owner and sends it to
 * owner.handler. It then clears tileCache and layers. onPostExecute runs on the main thread, so
 * the removals and the emptiness check of different tasks do not overlap.
 */
package com.dalnetec.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.dalnetec.response.ByteArrayResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

final class WidgetTileFetchTask extends TileFetchTask {
    private MapWidgetRenderer owner;
    private TileSpec tile;
    private ConcurrentHashMap pending;

    /**
     * fetched goes to the superclass and decides what is downloaded. tile is the key in pending
     * and the spec of the cached TileBitmap; the two may differ.
     */
    WidgetTileFetchTask(MapWidgetRenderer owner, TileSpec fetched, ConcurrentHashMap pending, TileSpec tile) {
        super(fetched);
        this.pending = pending;
        this.owner = owner;
        this.tile = tile;
    }

    /**
     * Runs once per finished tile. The task that empties pending composites the whole image.
     */
    @Override
    protected void onPostExecute(Object result) {
        ByteArrayResponse response = (ByteArrayResponse)result;
        // The entry is removed before the emptiness check, so the last finishing task sees an
        // empty map.
        pending.remove(tile);
        // A response with a log is not cached, but it still counts as finished.
        if(!response.hasLog() && response.data != null) {
            // decodeByteArray returns null for data it cannot decode. The TileBitmap is still
            // cached, and the draw loop skips its null bitmap.
            TileBitmap toAdd = new TileBitmap(tile, BitmapFactory.decodeByteArray(response.data, 0, response.data.length, owner.decodeOptions));
            owner.tileCache.put(toAdd.getKey(), toAdd);
        }
        if(pending.isEmpty()) {
            //build the bitmap
            owner.tileBitmap = Bitmap.createBitmap(owner.width, owner.height, Bitmap.Config.RGB_565);
            owner.canvas.setBitmap(owner.tileBitmap);
            //translate to origin of canvas
            owner.canvas.translate(-owner.bounds.left, -owner.bounds.top);
            for(Iterator<MapLayer> iter = owner.layers.iterator(); iter.hasNext();) {
                MapLayer layer = iter.next();
                TileGroup source = layer.getTileGroup();
                // Tiles are 256 pixels with a scale of 2 to the power zoom, so zoom 3 gives 8.0.
                // The new list passed in is not kept here.
                source.collectVisibleTiles(new ArrayList<TileSpec>(),owner.tileCache,owner.bounds,256, (float)Math.pow(2, owner.zoom), owner.zoom);
                ArrayList<TileBitmap> toDraw = source.getTiles();
                if(toDraw != null) {
                    for(TileBitmap tb : toDraw) {
                        if(tb.getBitmap() != null) {
                            owner.canvas.drawBitmap(tb.getBitmap(), null, tb.getBounds(), null);
                            // Each bitmap is recycled right after it is drawn, so cached tiles
                            // cannot be drawn again.
                            tb.getBitmap().recycle();
                        }
                    }
                }
            }
            // The message has what set to 1 and carries the finished bitmap as obj.
            owner.handler.sendMessage(Message.obtain(owner.handler, 1, owner.tileBitmap));
            // Both are cleared after sending, so the next configure() starts empty.
            owner.tileCache.clear ();
            owner.layers.clear ();
        }
    }
}
