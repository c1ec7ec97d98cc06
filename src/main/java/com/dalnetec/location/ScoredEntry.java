package com.dalnetec.location;

/**
 * Mutable holder of a station's latitude, longitude, priority and id, for one named station.
 */
public final class ScoredEntry{

	private String name;

	public float latitude;
	public float longitude;
	public int priority;
	public String stationId;
	
	public ScoredEntry(String name, float latitude, float longitude, int priority,	String stationId) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.priority = priority;
		this.stationId = stationId;
	}


}
