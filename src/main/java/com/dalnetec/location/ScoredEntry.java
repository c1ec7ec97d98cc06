package com.dalnetec.location;

/**
 * Mutable holder of a score, distance, count and key for one titled entry.
 */
public final class ScoredEntry{

	private String title;

	public float score;
	public float distance;
	public int count;
	public String key;
	
	public ScoredEntry(String title, float score, float distance, int count,	String key) {
		this.title = title;
		this.score = score;
		this.distance = distance;
		this.count = count;
		this.key = key;
	}


}
