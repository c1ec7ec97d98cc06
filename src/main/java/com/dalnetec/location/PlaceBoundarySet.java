/*
 * A string set holding the place types "place" and "boundary".
 */
package com.dalnetec.location;

import java.util.HashSet;

final class PlaceBoundarySet extends HashSet {
	
	PlaceBoundarySet() {
		add("place");
		add("boundary");
	}

}
