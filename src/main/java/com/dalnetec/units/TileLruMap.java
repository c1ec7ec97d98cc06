/*
 * Access-ordered LinkedHashMap (third constructor argument true) that, after each insertion,
 * removes the least recently used entry once its size exceeds the owning TileCache's maxEntries,
 * calling release on that entry's key and bitmap first.
 */
package com.dalnetec.units;

import com.dalnetec.map.TileBitmap;
import com.dalnetec.map.TileSpec;

import java.util.LinkedHashMap;
import java.util.Map;

final class TileLruMap extends LinkedHashMap {
	private TileCache owner;

	TileLruMap(TileCache owner, int initialCapacity) {
		super(initialCapacity, 1.1f, true);
		this.owner = owner;
	}

	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		if (size() > owner.maxEntries) {
			((TileSpec) eldest.getKey()).release();
			((TileBitmap) eldest.getValue()).release();
		}

		return size() > owner.maxEntries;
	}
}
