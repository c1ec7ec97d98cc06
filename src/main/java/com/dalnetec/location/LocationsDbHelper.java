/*
 * Creates and upgrades the SQLite database behind the saved locations. It holds one locations
 * table keyed by _id, with columns for coordinates, place names, weather station details, time
 * zone and sort order. A new database starts with a single default row.
 */
package com.dalnetec.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class LocationsDbHelper extends SQLiteOpenHelper {
	static final String LOCATIONS_TABLE_NAME = "locations";
	private static final String LOCATIONS_DB_NAME = "locations.db";
	public static final int LOCATIONS_DB_VERSION = 2;

	LocationsDbHelper(Context context) {
		super(context, LOCATIONS_DB_NAME, null, LOCATIONS_DB_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// The seeded row below leaves sort_order null.
		db.execSQL("CREATE TABLE locations (_id INTEGER PRIMARY KEY,latitude REAL,longitude REAL,name TEXT,city_name TEXT,state TEXT,country TEXT,station_id TEXT,station_name TEXT,station_expire_time INTEGER,timezone TEXT,sort_order INTEGER);");
		// Seed the table with a default location
		ContentValues values = new ContentValues(10);
		// The default row has the fixed _id 0. Rows inserted later get their ids from the INTEGER
		// PRIMARY KEY column.
		values.put("_id", 0);
		values.put("name", "My Location");
		values.put("latitude", 44.9f);
		values.put("longitude", -93.5f);
		values.put("city_name", "Minnetonka");
		values.put("country", "US");
		values.put("state", "MN");
		values.put("station_id", "KFCM");
		values.put("station_name", "Flying Cloud Airport");
		values.put("station_expire_time", 0);
		values.put("timezone", "America/Chicago");

		db.insert(LOCATIONS_TABLE_NAME, null, values);
	}

	// Version 2 added the station_expire_time column
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls this when the stored version is below LOCATIONS_DB_VERSION.
		// Because 2 is the only version after 1, the only upgrade path is from 1.
		db.execSQL("ALTER TABLE locations ADD COLUMN station_expire_time INTEGER");
	}

}
