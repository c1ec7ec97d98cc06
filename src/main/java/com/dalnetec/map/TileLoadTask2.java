package com.dalnetec.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.dalnetec.response.ByteArrayResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

final class TileLoadTask2 extends TileLoadTask3 {
    private MapWidgetRenderer owner;
    private TileSpec tile2;
    private ConcurrentHashMap pending;

    TileLoadTask2(MapWidgetRenderer owner, TileSpec tts_, ConcurrentHashMap pending_, TileSpec tile) {
        super(tts_);
        this.pending = pending_;
        this.owner = owner;
        this.tile2 = tile;
    }

    /**
     * Runs once per finished tile. The task that empties pending composites the whole image.
     */
    @Override
    protected void onPostExecute(Object result) {
        ByteArrayResponse btsr = (ByteArrayResponse)result;
        // The entry is removed before the emptiness check, so the last finishing task sees an
        // empty map.
        pending.remove(tile2);
        // A response with a log is not cached, but it still counts as finished.
        if(!btsr.hasLog() && btsr.data != null) {
            TileBitmap toAdd = new TileBitmap(tile2, BitmapFactory.decodeByteArray(btsr.data, 0, btsr.data.length, owner.decodeOptions));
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
            owner.handler.sendMessage(Message.obtain(owner.handler, 1, owner.tileBitmap));
            // Both are cleared after sending, so the next configure() starts empty.
            owner.tileCache.clear ();
            owner.layers.clear ();
        }
    }
}
