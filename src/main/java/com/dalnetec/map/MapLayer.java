/*
 * Base class for one renderable map layer. It holds the layer's tile path, a tile map, frame and
 * child lists and a tile group. setView stores the cache, bounds, tile size, scale and zoom used
 * for drawing. isExpired combines the frame list with an expiry time, and loaded is cleared by
 * reset. Subclasses supply getLayerType and update; rebuildFrames and onEvent are empty hooks they
 * may override.
 */
package com.dalnetec.map;

import android.graphics.RectF;

import com.dalnetec.units.TileCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Layer object that can be rendered.
 */

public abstract class MapLayer {
    /**
     * Milliseconds since the epoch; it starts at 0, so a layer whose time was never set counts as
     * expired.
     */
    private long expireTime;
    
    /**
     * Only cleared in this class; subclasses are the ones that set it.
     */
    protected boolean loaded = false;
    protected final String name;
    protected String tilePath;
    /**
     * Only its keys leave this class, through getTileKeys, which returns the map's live key set.
     */
    protected HashMap tileMap = new HashMap();
    protected ArrayList frames = new ArrayList();
    protected ArrayList children = new ArrayList();
    protected TileGroup tileGroup;
    
    protected final com.dalnetec.service.ServiceClient service;
    
    private TileCache tileCache;
    private RectF viewBounds;
    private float tileSize;
    private float scale;
    private int zoomLevel;
    
    public MapLayer(final String layerName) {
        name = layerName;
        service = new com.dalnetec.service.ServiceClient();
    }
    
    public abstract int getLayerType();
    public abstract void update();
    
    public void rebuildFrames(final int zoom, final int frameLimit) {
        
    }
    
    public final void setExpireTime(final long time) {
        expireTime = time;
    }
    
    /**
     * Set the view parameters to be used when this layer draws
     */
    public final void setView(final TileCache cache, final RectF bounds, final float newTileSize, final float newScale, final int newZoomLevel) {
        tileCache = cache;
        viewBounds = bounds;
        tileSize = newTileSize;
        scale = newScale;
        zoomLevel = newZoomLevel;
    }
    
    public void onEvent(final TimedEntry event) {
        
    }
    
    /**
     * Stores the caller's list itself, so later changes to it are seen here; an empty list makes
     * isExpired true.
     */
    public final void setFrames(final ArrayList frames) {
        this.frames = frames;
    }
    
    public String getDescription() {
    	return "";
    }
    
    /**
     * Availability depends only on a tile path having been set.
     */
    public boolean isAvailable() {
    	return (tilePath != null);
    }
    
    public final Set getTileKeys() {
        return tileMap.keySet();
    }
    
    public final String getTilePath() {
        return tilePath;
    }
    
    /**
     * Returns the live list, so callers can change the children directly.
     */
    public final ArrayList getChildren() {
        return children;
    }
    
    public final TileGroup getTileGroup() {
        return tileGroup;
    }
    
    public final boolean isExpired() {
        // True when no frames are listed or the expire time has passed.
        return (frames.size() == 0) || System.currentTimeMillis() > expireTime;
    }
    
    public final boolean isLoaded() {
        return loaded;
    }
    
    public final void reset() {
        loaded = false;
    }
}
