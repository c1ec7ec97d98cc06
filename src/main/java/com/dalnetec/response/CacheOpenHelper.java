/*
 * Creates the file cache index database at schema version 1, with one table keyed by path that
 * stores size and last-touch time.
 */
package com.dalnetec.response;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class CacheOpenHelper extends SQLiteOpenHelper {

	/**
	 * ON CONFLICT REPLACE makes an insert for an existing path overwrite its row.
	 */
	private static String createTableSql = 
		"CREATE TABLE fileCacheIndex (path TEXT PRIMARY KEY ON CONFLICT REPLACE, size INTEGER," +
		"touch_time NUMERIC);";
	
	public CacheOpenHelper(Context context, String databaseName){
		super(context, databaseName, null, 1);
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		//create schema for cache
		db.execSQL(createTableSql);
	}
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Do nothing
	}

}
