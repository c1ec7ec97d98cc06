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
     * Stays -1 until setPriority is called.
     */
    private int priority = -1;
    private static final String TAG = TileGroup.class.getSimpleName();
    
    protected long timestamp;
    
    public TileGroup(final String lbl) {
        name = lbl;
        hash = name.hashCode();
    }
    
    public TileGroup(final String key, final long time) {
        this(key);
        timestamp = time;
    }
    
    public final void clear() {
    	if (tiles != null) tiles.clear();
    }
    
    public final void setPriority(final int p) {
        priority = p;
    }
    
    /**
     * Add or remove tiles from the group
     * @param visible List of tiles that are visible in the specified bounds
     * @param bounds Whole view bounds
     * @param scale How much to scale the tile when we pass off to the renderer.
     */
    public final void collectVisibleTiles(final ArrayList visible, final com.dalnetec.units.TileCache cache, final RectF bounds, final float zoom,
            final float scale, final int numTiles) {
        final ArrayList localNeeded = MapTileMath.getTilesInRect(bounds, this, zoom, numTiles);
        final ArrayList localAvailable = new ArrayList(); // local array of tiles we actually want to use
        final ArrayList existingTiles = new ArrayList(16);
        TileBitmap layer;
        boolean haveCachedCopy;
        
        // See if we have all of local tiles
        for (final Iterator local = localNeeded.iterator(); local.hasNext();) {
            final TileSpec localSpec = (TileSpec)local.next();
            layer = cache.getTile(localSpec);
            // Is it in the map at all?
            if (layer == null) {
                // No
                haveCachedCopy = false;
            } else {
                // Yes.  Is it a label?
                if (layer.getType() == 1 && ((LabeledTile)layer).getMode() == 0) {
                    // Yes, but it has not yet been rendered
                    haveCachedCopy = false;    
                } else {
                    // Yes, it's ready to render
                    haveCachedCopy = true;
                }
            }
            
            if (haveCachedCopy) {
                layer.getKey().updateBounds(zoom);
                existingTiles.add(layer);
                // A spec goes back to the pool only when a cached copy replaces it. Specs passed
                // on in visible are not released here.
                localSpec.release(); // Return tile to pool
                continue;
            }

            if (layer != null) {
                layer.getKey().updateBounds(zoom);
            }

            localSpec.updateBounds(zoom);
            localAvailable.add(localSpec);
        }

        visible.addAll(localAvailable);

        // Now add any pre-existing tiles that will appear in the view
        for (final Iterator i = tiles.iterator(); i.hasNext();) {
            layer = (TileBitmap)i.next();
            boolean keep = false;
            // See if it corresponds to an existing tile in the existing local list
            for (final Iterator j = localAvailable.iterator(); j.hasNext();) {
                final TileSpec localSpec = (TileSpec)j.next();
                // For example, scale 1 at tile zoom 3 gives 256 * 1 / 2^3 = 32.
                final float newScale = (float) (256 * scale / Math.pow(2, layer.getKey().zoom));
                layer.getKey().updateBounds(newScale);
                // An old tile is kept only while it overlaps an area still loading. When nothing
                // is pending, every old tile is dropped.
                if (RectF.intersects(localSpec.bounds, layer.getKey().bounds)) {
                    keep = true;
                    break;
                }
            }
            if (keep) {
                existingTiles.add(layer);
                // Look up the kept tile in the cache.
                cache.getTile(layer.getKey());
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
    
    public final int getPriority() {
        return priority;
    }
    
    public final String getName() {
        return name;
    }
    
    /**
     * Equality compares only name hash codes; timestamp, priority and tiles are ignored.
     */
    @Override
    public final boolean equals(final Object obj) {
        if (!(obj instanceof TileGroup)) return false;
        final TileGroup tl = (TileGroup)obj;
        return (tl.hash == hash);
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
