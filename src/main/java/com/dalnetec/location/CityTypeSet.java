/*
 * Fixed set of six place-type strings, filled in the constructor and not changed by this class.
 */
package com.dalnetec.location;

import java.util.HashSet;

/**
 * Contents of PlaceTypeSets.cityTypes. Lookups are exact and case-sensitive.
 */
final class CityTypeSet extends HashSet {
	
	CityTypeSet() {
		this.add("city");
		this.add("administrative");
		this.add("suburb");
		this.add("village");
		this.add("town");
		this.add("hamlet");
	}

}
