package com.dalnetec.map;

import android.os.Message;
import android.util.Log;

/**
 * Results are posted to the handler: message 2 carries the loaded bitmap, and message 3 carries
 * the spec when it is already cached or the provider returned nothing or failed.
 */
final class TileLoadTask implements Runnable {
    private TileProviderHandler handler;
    private TileSpec tile;
    
    TileLoadTask(final TileProviderHandler handler, final TileSpec tile) {
        this.handler = handler;
        this.tile = tile;
    }
    
    @Override
    public final void run() {
        // A shutdown is checked before the work and again before a not-found or failure report, so
        // a late result is not announced.
        if (handler.shutDown) return;
        
        try {
            if (handler.renderer.hasTile(tile)) {
                final Message statusMessage = handler.obtainMessage(3, tile);
                handler.sendMessage(statusMessage);
                return;
            }
            final TileBitmap tileResult = TileProviderHandler.providerFor(handler, tile.getLayerType(), handler.renderer.getDisplayMetrics()).getTile(tile);
            
            if (tileResult == null) {
                if (handler.shutDown) return;
                final Message statusMessage = handler.obtainMessage(3, tile);
                handler.sendMessage(statusMessage);
            } else {
                final Message tileMessage = handler.obtainMessage(2, tileResult);
                handler.sendMessage(tileMessage);
            }
        } catch (final Exception e) {
            Log.w("MapView", "Failed getting tile " + tile, e);
            e.printStackTrace();
            if (!handler.shutDown) handler.sendMessage(handler.obtainMessage(3, tile));
        }
    }
}
