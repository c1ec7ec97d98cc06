/*
 * Comparator that casts both arguments to TimedEntry and compares their long timestamps with
 * Long.compare, which avoids the overflow a subtraction could cause.
 */
package com.dalnetec.map;

import java.util.Comparator;

final class TimestampComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		// Oldest timestamp first.
		TimedEntry tsLhs = (TimedEntry)lhs;
		TimedEntry tsRhs = (TimedEntry)rhs;
		return Long.compare(tsLhs.timestamp, tsRhs.timestamp);
	}
}
