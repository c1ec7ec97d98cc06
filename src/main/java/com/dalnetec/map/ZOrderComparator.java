package com.dalnetec.map;

import java.util.Comparator;

final class ZOrderComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		// Oldest timestamp first. The difference is narrowed to int, which keeps only its low 32
		// bits.
		TimedEntry tsLhs = (TimedEntry)lhs;
		TimedEntry tsRhs = (TimedEntry)rhs;
		return (int)(tsLhs.timestamp-tsRhs.timestamp);
	}
}
