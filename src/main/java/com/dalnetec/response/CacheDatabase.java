package com.dalnetec.response;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * responsible for initially creating cache database and provide a 
 * readable and writable reference to that database
 *
 */
public final class CacheDatabase {
	
	private final String databaseName;
	private final String cacheName;
	private final CacheOpenHelper helper;
	private SQLiteDatabase database;
	
	/**
	 * 
	 * @param databaseName the name of the database to use.
	 */
	public CacheDatabase(Context context, String databaseName, String cacheName) {
		this.databaseName = databaseName;
		this.cacheName = cacheName;
		helper = new CacheOpenHelper(context, this.databaseName);
		// The database is opened writable at construction, so a failure to open shows up here
		// rather than on first use.
		this.database = helper.getWritableDatabase();
	}

	/**
	 * gets the reference to the cache database that allows read and write operations.
	 * @return The SQLiteDatabase object to use for reading and writing from the database.
	 */
    public final SQLiteDatabase getDatabase() {
        // If the held database has been closed, a new writable one is obtained from the helper and
        // kept.
        if (database.isOpen()) {
            return database;
        } else {
            database = helper.getWritableDatabase();
            return database;
        }
	}
}
