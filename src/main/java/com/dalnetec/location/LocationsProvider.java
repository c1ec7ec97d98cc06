package com.dalnetec.location;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Content provider for the locations table: "locations" addresses all rows and "locations/#" one
 * row by _id.
 */
public class LocationsProvider extends ContentProvider {
	/**
	 * Must be set before the provider is first used; the matcher is built once, with the authority
	 * of that moment.
	 */
	public static String authority = "com.dalnetec.provider.LocationsProvider";
	private UriMatcher uriMatcher;
	private SQLiteOpenHelper dbHelper;
	
	// Lazily creates the URI matcher together with the database helper, once for all threads
	private synchronized UriMatcher getUriMatcher(){
		if (uriMatcher == null){
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			uriMatcher.addURI(authority, "locations", LOCATION_LIST);
			uriMatcher.addURI(authority, "locations/#", LOCATION_ID);
			dbHelper = new LocationsDbHelper(getContext());
		}
		return uriMatcher;
	}
	
	public static void setAuthority(String authority){
		LocationsProvider.authority = authority;
	}

	private static final int LOCATION_LIST = 1;
	private static final int LOCATION_ID = 2;

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
        // Match first so that the database helper exists before it is used
        int match = getUriMatcher().match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String finalWhere;
        int count;
        
        switch (match) {
        // Delete from the whole list of Locations
        case LOCATION_LIST:
        	// A null where deletes every row and returns the number removed.
        	count = db.delete(LocationsDbHelper.LOCATIONS_TABLE_NAME, where, whereArgs);
        	break;
        
        case LOCATION_ID:
            // Get the location ID that was supplied in the URI.
            String locationId = uri.getPathSegments().get(1);
            // Use it to restrict the operation to that row
            finalWhere = "_id=" + locationId;

            // If there was additional selection criteria, append them to the
            // final WHERE string
            if (!TextUtils.isEmpty(where)) {
                finalWhere += " AND (" + where + ")";
            }
            // Perform the delete on the database.
            count = db.delete(LocationsDbHelper.LOCATIONS_TABLE_NAME, finalWhere, whereArgs);
            break;

        default:
            // Unknown URIs fail instead of reaching the table.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
	}

	@Override
	public String getType(Uri uri) {
        String recordType;
        switch (getUriMatcher().match(uri)) {
        case LOCATION_LIST:
        	recordType = "vnd.android.cursor.dir/vnd.dalnetec.location";
        	break;

        case LOCATION_ID:
        	recordType = "vnd.android.cursor.item/vnd.dalnetec.location";
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return recordType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
        switch (getUriMatcher().match(uri)) {
        case LOCATION_LIST:
            // ensure that the instigator of the insert provided values for
            // latitude and longitude
            if (!values.containsKey("latitude")) {
                throw new SQLException("Failed to insert row because Latitude is required " + uri);
            }
            if (!values.containsKey("longitude")) {
            	throw new SQLException("Failed to insert row because Longitude is required " + uri);
            }
            
            // The returned URI is built on LocationColumns.CONTENT_URI, not on the URI that was
            // passed in.
            Uri locationsUri = LocationColumns.CONTENT_URI;
            
            // Insert the new row, will return the row number if successful
            long rowId = dbHelper.getWritableDatabase().insert(LocationsDbHelper.LOCATIONS_TABLE_NAME,
                    "name", values);
            // Return a URI to the newly inserted row on success
            if (rowId > -1) {
                Uri insertedLocationUri = ContentUris.withAppendedId(locationsUri, rowId);

                getContext().getContentResolver().notifyChange(insertedLocationUri, null);
                return insertedLocationUri;
            }
            throw new SQLException("Insert failed " + locationsUri);

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
		
	}

	/**
	 * No work at startup; the database helper is created on the first request.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c;
        
        switch (getUriMatcher().match(uri)) {
        // Handle a query operation for a list of Locations
        case LOCATION_LIST:
        	qb.setTables(LocationsDbHelper.LOCATIONS_TABLE_NAME);
            break;
            // Handle a query operation for a single location
        case LOCATION_ID:
        	qb.setTables(LocationsDbHelper.LOCATIONS_TABLE_NAME);
            // Any selection from the caller is combined with this row restriction by the query
            // builder.
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;

        default:
            throw new IllegalArgumentException("Unknown Uri " + uri);
        }
        
        // Run the query
        c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        
        // The cursor watches the queried URI, so notifyChange from insert or update can refresh
        // it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        
        return c;
	}

	@Override
	public int update(Uri uri, ContentValues rowData, String where, String[] whereArgs) {
        // Match first so that the database helper exists before it is used
        int match = getUriMatcher().match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String finalWhere;
        int count;
        
        switch (match) {
        // Update the whole list of Locations
        case LOCATION_LIST:
        	count = db.update(LocationsDbHelper.LOCATIONS_TABLE_NAME, rowData, where, whereArgs);
        	break;
        
        case LOCATION_ID:
            // Get the location ID that was supplied in the URI.
            String locationId = uri.getPathSegments().get(1);
            // Use it to restrict the operation to that row
            finalWhere = "_id=" + locationId;

            // If there was additional selection criteria, append them to the
            // final WHERE string
            if (!TextUtils.isEmpty(where)) {
                finalWhere += " AND (" + where + ")";
            }
            // Perform the update on the database.
            count = db.update(LocationsDbHelper.LOCATIONS_TABLE_NAME, rowData, finalWhere, whereArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown Uri " + uri);
        }
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        
        return count;
	}
}
