package com.dalnetec.map;

import java.util.Comparator;

final class LayerOrderComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		TileGroup ts1 = (TileGroup)lhs;
		TileGroup ts2 = (TileGroup)rhs;
		// Newest first, the reverse of TimestampComparator.
		return Long.compare(ts2.timestamp, ts1.timestamp);
	}

}
