/*
 * Holds one forecast row's weather values, either left at defaults or read from a database cursor
 * row, with helpers for a rounded precipitation probability and a day/night condition index.
 */
package com.dalnetec.forecast;

import android.database.Cursor;

/**
 * Object representing a single Wx row
 */
public final class ForecastEntry {
	
	int dewPoint = 0;
	int humidity = 0;
	boolean isNight = false;
	int precipProb = 0;
	int precipType = 0;
	int temp = 0;
	int timestamp = 0;
	String isoTime = "2010-05-06T09:00:00-0600";
	int windDir = 0;
	int windSpeed = 0;
	String icon = "010.png";
	String description = "";
	int wxTypeId = 0;
	String stationId;
	
    public final int getRoundedPrecipProb() {
        // Rounds to the nearest ten, with halves rounding up: 34 gives 30 and 35 gives 40.
        return Math.round(precipProb / 10f) * 10;
    }

	public final int getConditionIndex() {
		// Night conditions are offset by 100 so they map to their own condition drawables; type 3
		// at night gives 103.
		return (isNight ? wxTypeId + 100 : wxTypeId);
	}
	
	public ForecastEntry() {
		// Do nothing
	}

	/**
	 * Reads the current row by column name, so every named column is expected in the cursor; any
	 * nonzero is_night means night.
	 */
	public ForecastEntry(Cursor c) {
		stationId = c.getString(c.getColumnIndex("station_id"));
		timestamp = c.getInt(c.getColumnIndex("timestamp"));
		temp = c.getInt(c.getColumnIndex("temp"));
		dewPoint = c.getInt(c.getColumnIndex("dewpoint"));
		humidity = c.getInt(c.getColumnIndex("humidity"));
		windSpeed = c.getInt(c.getColumnIndex("wind_speed"));
		windDir = c.getInt(c.getColumnIndex("wind_dir"));
		precipProb = c.getInt(c.getColumnIndex("precip_prob"));
		precipType = c.getInt(c.getColumnIndex("precip_type"));
		isNight = (c.getInt(c.getColumnIndex("is_night")) != 0);
		wxTypeId = c.getInt(c.getColumnIndex("wx_type_id"));
		icon = c.getString(c.getColumnIndex("wx_type_icon"));
		description = c.getString(c.getColumnIndex("wx_type_description"));
	}
}
