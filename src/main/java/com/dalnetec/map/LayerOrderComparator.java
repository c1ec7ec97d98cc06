/*
 * Sorts TileGroup objects by their timestamp field.
 */
package com.dalnetec.map;

import java.util.Comparator;

final class LayerOrderComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		// Both arguments must be TileGroup objects; anything else throws ClassCastException at
		// these casts.
		TileGroup first = (TileGroup)lhs;
		TileGroup second = (TileGroup)rhs;
		// Newest first, the reverse of TimestampComparator.
		return Long.compare(second.timestamp, first.timestamp);
	}

}
