package com.dalnetec.location;

import java.util.HashSet;

/**
 * Sets of place types used to categorize geolocation names.
 */
public final class PlaceTypeSets {

	/**
	 * Backed by SettlementTypeSet. The city-style names are in cityTypes.
	 */
	public static final HashSet settlementTypes = new SettlementTypeSet();
	
	/**
	 * The city, administrative, suburb, village, town and hamlet place types.
	 */
	public static final HashSet cityTypes = new CityTypeSet();
	
	/**
	 * The place and boundary types.
	 */
	public static final HashSet placeBoundaryTypes = new PlaceBoundarySet();
	
}
