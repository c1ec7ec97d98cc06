/*
 * Base for layers whose tileset list comes from the cache endpoint; update() fetches that list,
 * sets the frames and pushes the expiry forward.
 */
package com.dalnetec.map;

import android.os.Bundle;

import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.response.TilesetResponse;

import java.net.URI;

public abstract class RemoteTileLayer extends MapLayer {
    public RemoteTileLayer(String tilePath) {
        super(tilePath);
    }

    @Override
    public final int getLayerType() {
        return 0;
    }

    @Override
    public final boolean isAvailable() {
        return tilePath != null && isExpired();
    }
    
    @Override
    public final void update() {
        URI uri = CacheEndpoint.getInstance().buildUri(getTilePath(), "");
        TilesetResponse response = new TilesetResponse();
        service.request(uri, new Bundle(), response);
        // When tilesets stays null, the frames, the expiry time and loaded are all left as they
        // were.
        if(response.tilesets != null) {
            setFrames(response.tilesets);
            // 300000 ms puts the expiry five minutes from now.
            setExpireTime(System.currentTimeMillis()+300000L);
            loaded = true;
        }

    }

}
