/*
 * Caches tile bitmaps by TileSpec in a TileLruMap that checks this cache's maxEntries on every
 * insertion, so a limit set through setMaxEntries takes effect from the next put. Every public
 * method locks the cache, and putAll also locks the source cache while copying. evictStale
 * collects keys first and removes them afterwards, so the map is not changed while its values are
 * being iterated.
 */
package com.dalnetec.units;

import com.dalnetec.map.LabeledTile;
import com.dalnetec.map.TileBitmap;
import com.dalnetec.map.TileSpec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class TileCache {
	int maxEntries;
	private final LinkedHashMap entries;
	private ArrayList staleKeys =  new ArrayList();
	
	public TileCache() {
		this( 64);
	}

	public TileCache( int maxEntries) {
		this.maxEntries = maxEntries;
		entries = new TileLruMap( this, maxEntries + 1);
	}
	
	/**
	 * Because the map is in access order, a lookup also marks the tile as most recently used,
	 * which protects it from eviction.
	 */
	public synchronized TileBitmap getTile(TileSpec key) {
		return (TileBitmap) entries.get( key);
	}
	
	
	public synchronized void clear() {
		entries.clear();
	}
	
	public synchronized void setMaxEntries( int maxEntries) {
		this.maxEntries = maxEntries;
	}
	
	public synchronized void putAll( TileCache toAdd) {
		synchronized (toAdd) {
			entries.putAll( toAdd.entries);
		}
	}
	
	public synchronized void put( TileSpec key, TileBitmap value) {
		entries.put( key, value);
	}
	
	// Removes labeled tiles whose mode is not 4.
	public synchronized void evictStale() {
		if (entries == null)
			return;
		
		if (staleKeys == null)
			staleKeys =  new ArrayList();
		
		if (staleKeys.size() > 0)
			staleKeys.clear();

		for (Iterator it = entries.values().iterator(); it.hasNext();) {
			TileBitmap bmp = (TileBitmap) it.next();

			if (bmp.getType() != 1)
				continue;

			// A getType() of 1 must mean the object is a LabeledTile, otherwise the cast throws
			// ClassCastException.
			if (((LabeledTile) bmp).getMode() != 4)
				staleKeys.add(((LabeledTile) bmp).getKey());
		}

		for (TileSpec key : (ArrayList<TileSpec>)staleKeys)
			entries.remove(key);
		
		staleKeys.clear();
	}
}
