/*
 * Holds a timestamp and exposes one shared TimestampComparator instance.
 */
package com.dalnetec.map;

import java.util.Comparator;

public final class TimedEntry {
	public static final Comparator comparator = new TimestampComparator();
	long timestamp;
}
