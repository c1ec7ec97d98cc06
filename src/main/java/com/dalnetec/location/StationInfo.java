/*
 * Record of one station whose fields are set once in the constructor and only read through
 * getters.
 */
package com.dalnetec.location;

/**
 * One station of a stations.xml lookup: its name, whether it reports currents, position, time zone
 * and identifier.
 */
public final class StationInfo {

	private String name;
	private boolean hasCurrents;
	/**
	 * Coordinates are kept as float exactly as passed in; nothing checks their range.
	 */
	private float latitude;
	private float longitude;
	private String timezone;
	private String stationId;

	public StationInfo(String name, boolean hasCurrents, float latitude, float longitude, String timezone, String stationId) {
		this.name = name;
		this.hasCurrents = hasCurrents;
		this.latitude = latitude;
		this.longitude = longitude;
		this.timezone = timezone;
		this.stationId = stationId;
	}

	public final boolean hasCurrents() {
		return hasCurrents;
	}

	public final float getLatitude() {
		return latitude;
	}

	public final float getLongitude() {
		return longitude;
	}

	public final String getStationId() {
		return stationId;
	}

	/**
	 * getStationName and getName return the same name field.
	 */
	public final String getStationName() {
		return name;
	}

	public final String getName() {
		return name;
	}

	public final String getTimezone() {
		return timezone;
	}
}
