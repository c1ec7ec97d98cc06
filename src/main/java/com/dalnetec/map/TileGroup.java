package com.dalnetec.map;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * A named group of map tiles.
 */
public class TileGroup {
    public static final Comparator ORDER = new LayerOrderComparator();
    
    /**
     * Stays 0 until markComplete sets it to 1, and nothing resets it.
     */
    private int status = 0;
    private final ArrayList tiles = new ArrayList(16);
    private String name;
    private int hash;
    /**
     * Stays -1 until setLayerType is called.
     */
    private int layerType = -1;
    private static final String TAG = TileGroup.class.getSimpleName();
    
    protected long timestamp;
    
    public TileGroup(final String name) {
        this.name = name;
        hash = name.hashCode();
    }
    
    public TileGroup(final String name, final long time) {
        this(name);
        timestamp = time;
    }
    
    public final void clear() {
    	if (tiles != null) tiles.clear();
    }
    
    public final void setLayerType(final int layerType) {
        this.layerType = layerType;
    }
    
    /**
     * Add or remove tiles from the group
     * @param visible List of tiles that are visible in the specified bounds
     * @param bounds Whole view bounds
     * @param scale How much to scale the tile when we pass off to the renderer.
     */
    public final void collectVisibleTiles(final ArrayList visible, final com.dalnetec.units.TileCache cache, final RectF bounds, final float tileSize,
            final float scale, final int zoomLevel) {
        final ArrayList needed = MapTileMath.getTilesInRect(bounds, this, tileSize, zoomLevel);
        final ArrayList available = new ArrayList(); // local array of tiles we actually want to use
        final ArrayList existingTiles = new ArrayList(16);
        TileBitmap tile;
        boolean haveCachedCopy;
        
        // See if we have all of local tiles
        for (final Iterator it = needed.iterator(); it.hasNext();) {
            final TileSpec spec = (TileSpec)it.next();
            tile = cache.getTile(spec);
            // Is it in the map at all?
            if (tile == null) {
                // No
                haveCachedCopy = false;
            } else {
                // Yes.  Is it a label?
                if (tile.getType() == 1 && ((LabeledTile)tile).getMode() == LabeledTile.MODE_UNINITIALIZED) {
                    // Yes, but it has not yet been rendered
                    haveCachedCopy = false;    
                } else {
                    // Yes, it's ready to render
                    haveCachedCopy = true;
                }
            }
            
            if (haveCachedCopy) {
                tile.getKey().updateBounds(tileSize);
                existingTiles.add(tile);
                // A spec goes back to the pool only when a cached copy replaces it. Specs passed
                // on in visible are not released here.
                spec.release(); // Return tile to pool
                continue;
            }

            if (tile != null) {
                tile.getKey().updateBounds(tileSize);
            }

            spec.updateBounds(tileSize);
            available.add(spec);
        }

        visible.addAll(available);

        // Now add any pre-existing tiles that will appear in the view
        for (final Iterator i = tiles.iterator(); i.hasNext();) {
            tile = (TileBitmap)i.next();
            boolean keep = false;
            // See if it corresponds to an existing tile in the existing local list
            for (final Iterator j = available.iterator(); j.hasNext();) {
                final TileSpec spec = (TileSpec)j.next();
                // For example, scale 1 at tile zoom 3 gives 256 * 1 / 2^3 = 32.
                final float newScale = (float) (256 * scale / Math.pow(2, tile.getKey().zoom));
                tile.getKey().updateBounds(newScale);
                // An old tile is kept only while it overlaps an area still loading. When nothing
                // is pending, every old tile is dropped.
                if (RectF.intersects(spec.bounds, tile.getKey().bounds)) {
                    keep = true;
                    break;
                }
            }
            if (keep) {
                existingTiles.add(tile);
                // Look up the kept tile in the cache.
                cache.getTile(tile.getKey());
            }
        }

        // The list is replaced wholesale, so tiles outside the view disappear here.
        tiles.clear();
        tiles.addAll(existingTiles);
    }
    
    public final int getStatus() {
    	return status;
    }
    
    public final int getHash() {
        return hash;
    }
    
    public final int getLayerType() {
        return layerType;
    }
    
    public final String getName() {
        return name;
    }
    
    /**
     * Equality compares only name hash codes; timestamp, layer type and tiles are ignored.
     */
    @Override
    public final boolean equals(final Object obj) {
        if (!(obj instanceof TileGroup)) return false;
        final TileGroup other = (TileGroup)obj;
        return (other.hash == hash);
    }

    /**
     * List of tiles, accounting for collisions, loading if necessary.
     */
    public final ArrayList getTiles() {
        return tiles;
    }

    public final void markComplete() {
        status = 1;
    }

}
