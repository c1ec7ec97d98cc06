/*
 * Serves the weather tables of one SQLite database through a content provider. A lazily built
 * UriMatcher turns each URI into a code, and query, insert, update, delete and getType switch on
 * that code to pick a table and, for item URIs, a key column whose value comes from the second
 * path segment. Each insert, update and delete that completes notifies observers of a URI. For six
 * item kinds marked cacheable, query also checks whether the stored rows are missing, expired or a
 * refresh was asked for, and if so passes the URI to ContentRequester.fetch. clearAll works
 * without a provider instance, opening the database file at databasePath directly and emptying
 * every table in one transaction.
 */
package com.dalnetec.weather;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import com.dalnetec.service.ContentRequester;

public class WeatherProvider extends ContentProvider {
    /**
     * Used both to register the matcher's patterns and to build the contract URIs; the matcher
     * captures the value on its first build and the column classes capture it when they load, so a
     * later change reaches neither.
     */
    public static String authority = "com.dalnetec.provider.WeatherProvider";
    /**
     * Built once by buildUriMatcher and shared by every instance of the provider.
     */
    private static UriMatcher uriMatcher;
    /**
     * clearAll opens this path directly instead of going through dbHelper, so it must hold the
     * database file's path before that call.
     */
    public static String databasePath;
    /**
     * Created in onCreate; every query, insert, update and delete takes its database from here,
     * relying on the platform calling onCreate before them.
     */
    private WeatherDatabaseHelper dbHelper;

    /**
     * Empties all eleven tables inside one transaction, so if any DELETE throws, endTransaction
     * rolls back the ones already run. It uses its own connection and sends no change
     * notifications, so open cursors and observers are not told.
     */
    public static void clearAll() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath, null,
                SQLiteDatabase.OPEN_READWRITE);
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM currents");
            db.execSQL("DELETE FROM currents_archive");
            db.execSQL("DELETE FROM currents_archive_record");
            db.execSQL("DELETE FROM almanacs");
            db.execSQL("DELETE FROM forecasts");
            db.execSQL("DELETE FROM hourly_forecasts");
            db.execSQL("DELETE FROM " + DailyForecastsContract.tableName);
            db.execSQL("DELETE FROM graphs");
            db.execSQL("DELETE FROM graphdata");
            db.execSQL("DELETE FROM severe");
            db.execSQL("DELETE FROM alerts");
            // Without this mark endTransaction would roll back every DELETE above even when all of
            // them succeeded.
            db.setTransactionSuccessful();
        }
        finally {
            // Runs on success and failure alike; close releases only the connection this method
            // opened.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Reassigns the shared authority; a matcher already built and URIs already derived from the
     * old value keep using it.
     */
    public static void setAuthority(String authority) {
        WeatherProvider.authority = authority;
    }

    /**
     * We have to determine when the contents of our database are no longer
     * relevant and should be repopulated or notify content cache that this
     * data has gone stale or needs to be refreshed.  This information is
     * contained in the expires column of the database.
     *
     * @param c The cursor returned by a query
     */
    private static boolean isExpired(Cursor c) {
        boolean expired = false;
        try {
            // Reads the expires column of the cursor's current row, so the caller must position
            // the cursor first, as query does with moveToFirst. Any exception, such as an empty
            // cursor or a projection without expires, leaves the result false.
            long expiration =
                    c.getLong(c.getColumnIndexOrThrow("expires"));
            long now = System.currentTimeMillis();
            // A row whose expiry equals the current time already counts as expired: expires 1000
            // and now 1000 gives true, expires 1001 gives false.
            expired = now >= expiration;
        }
        catch (Exception e) {
        }

        return expired;
    }

    /**
     * Puts the path key in front of the caller's selection args so it binds to the leading ? of
     * the key test; "ABC" with {"x"} gives {"ABC","x"}, and with null or an empty array gives
     * {"ABC"}.
     */
    private static String[] prependArg(String arg, String[] args) {
        if (args == null || args.length == 0) {
            return new String[] { arg };
        }
        String[] result = new String[args.length + 1];
        result[0] = arg;
        System.arraycopy(args, 0, result, 1, args.length);
        return result;
    }

    /**
     * Builds the matcher on first use and returns that same object afterward. Each table gets a
     * collection path and an item path with one extra segment, each mapped to its own code; a URI
     * matching none yields NO_MATCH, which every caller turns into an IllegalArgumentException.
     */
    private static UriMatcher buildUriMatcher() {
        if (uriMatcher == null) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

            uriMatcher.addURI(authority, "currents", CURRENTS);
            uriMatcher.addURI(authority, "currents/*", CURRENTS_ID);

            uriMatcher.addURI(authority, "currents_archive", CURRENTS_ARCHIVE);
            uriMatcher.addURI(authority, "currents_archive/*",
                    CURRENTS_ARCHIVE_ID);
            uriMatcher.
                    addURI(authority, "currents_archive_record", CURRENTS_ARCHIVE_RECORD);
            uriMatcher.addURI(authority, "almanacs", ALMANACS);
            uriMatcher.addURI(authority, "almanacs/*", ALMANACS_ID);
            uriMatcher.addURI(authority, "forecasts", FORECASTS);
            uriMatcher.addURI(authority, "forecasts/*", FORECASTS_ID);
            // Daily forecasts use the contract's table name as their path, so renaming that table
            // also changes the URIs clients must use.
            uriMatcher.addURI(authority, DailyForecastsContract.tableName,
                    DAILY_FORECASTS);
            uriMatcher.addURI(authority, DailyForecastsContract.tableName + "/*",
                    DAILY_FORECASTS_ID);
            uriMatcher.addURI(authority, "hourly_forecasts",
                    HOURLY_FORECASTS);
            uriMatcher.addURI(authority, "hourly_forecasts/*",
                    HOURLY_FORECASTS_ID);

            uriMatcher.addURI(authority, "graphs",
                    GRAPHS);
            uriMatcher.addURI(authority, "graphs/*",
                    GRAPHS_ID);

            uriMatcher.addURI(authority, "severe", SEVERE);
            // "#" accepts only an all-digit segment, unlike "*", so severe/12 matches SEVERE_ID
            // while severe/abc matches nothing; the same holds for alerts below.
            uriMatcher.addURI(authority, "severe/#", SEVERE_ID);

            // Add /alerts path handling
            uriMatcher.addURI(authority, "alerts", ALERTS);
            uriMatcher.addURI(authority, "alerts/#", ALERTS_ID);

            uriMatcher.addURI(authority, "graphdata",
                    GRAPH_DATA);
            uriMatcher.addURI(authority, "graphdata/*", GRAPH_DATA_ID);

        }

        return uriMatcher;
    }

    /**
     * Codes handed back by the matcher and used as case labels everywhere below, so they must stay
     * distinct; each collection code has a paired item code.
     */
    private static final int CURRENTS = 1;
    private static final int CURRENTS_ID = 2;
    private static final int ALMANACS = 3;
    private static final int ALMANACS_ID = 4;
    private static final int FORECASTS = 5;
    private static final int FORECASTS_ID = 6;
    private static final int DAILY_FORECASTS = 7;
    private static final int DAILY_FORECASTS_ID = 8;
    private static final int HOURLY_FORECASTS = 9;
    private static final int HOURLY_FORECASTS_ID = 10;
    private static final int CURRENTS_ARCHIVE = 11;
    private static final int CURRENTS_ARCHIVE_ID = 12;
    private static final int CURRENTS_ARCHIVE_RECORD = 13;
    private static final int GRAPHS = 14;
    private static final int GRAPHS_ID = 15;
    private static final int GRAPH_DATA = 16;
    private static final int GRAPH_DATA_ID = 17;
    private static final int SEVERE = 18;
    private static final int SEVERE_ID = 19;
    private static final int ALERTS = 20;
    private static final int ALERTS_ID = 21;

    /**
     * Deletes from the table chosen by the URI code. Collection URIs pass the caller's selection
     * through unchanged; item URIs put a ?-bound key test on the second path segment in front and
     * AND the caller's selection onto it when there is one.
     */
    @Override
    public int delete(Uri uri, String userWhere, String[] whereArgs) {
        SQLiteDatabase cdb = dbHelper.getWritableDatabase();
        // decide what to do based on the URI
        int match = buildUriMatcher().match(uri);
        int rowCount;

        switch (match) {
            case CURRENTS:
                // A null userWhere here removes every row of the table, since
                // SQLiteDatabase.delete treats a null where clause that way.
                rowCount = cdb.delete("currents", userWhere, whereArgs);
                break;

            case CURRENTS_ID:
                rowCount = cdb.delete("currents",
                        "station_id=? " +
        (!TextUtils.isEmpty(userWhere) ? " AND (" + userWhere + ")": ""),
                        prependArg(uri.getPathSegments().get(1), whereArgs));
                break;

            case CURRENTS_ARCHIVE:

                rowCount = cdb.delete("currents_archive",
                        userWhere, whereArgs);
                break;

            case CURRENTS_ARCHIVE_ID:

                rowCount = cdb.delete("currents_archive",
                        "station_id=? " +
        (!TextUtils.isEmpty(userWhere) ? " AND (" + userWhere + ")": ""),
                        prependArg(uri.getPathSegments().get(1), whereArgs));
                break;

            case CURRENTS_ARCHIVE_RECORD:
                rowCount = cdb.
                        delete("currents_archive_record", userWhere, whereArgs);
                break;

            case ALMANACS:
                rowCount = cdb.delete("almanacs", userWhere, whereArgs);
                break;

            case ALMANACS_ID:
                rowCount = cdb.delete("almanacs",
                        "station_id=? " +
        (!TextUtils.isEmpty(userWhere) ? " AND (" + userWhere + ")": ""),
                        prependArg(uri.getPathSegments().get(1), whereArgs));
                break;

            case FORECASTS:
                rowCount = cdb.delete("forecasts", userWhere, whereArgs);
                break;

            case FORECASTS_ID:
                rowCount = cdb.delete("forecasts",
                        "station_id=? " +
        (!TextUtils.isEmpty(userWhere) ? " AND (" + userWhere + ")": ""),
                        prependArg(uri.getPathSegments().get(1), whereArgs));
                break;

            case DAILY_FORECASTS:
                rowCount = cdb.delete(DailyForecastsContract.tableName,
                        userWhere, whereArgs);
                break;

            case DAILY_FORECASTS_ID:
                // Daily forecasts, hourly forecasts and graph data are keyed by _id instead of
                // station_id, so their item segment is a row id rather than a station.
                rowCount = cdb.delete(DailyForecastsContract.tableName,
                        "_id=? " +
        (!TextUtils.isEmpty(userWhere) ? " AND (" + userWhere + ")": ""),
                        prependArg(uri.getPathSegments().get(1), whereArgs));
                break;

            case HOURLY_FORECASTS:
                rowCount = cdb.delete("hourly_forecasts",
                        userWhere, whereArgs);
                break;

            case HOURLY_FORECASTS_ID:
                rowCount = cdb.delete("hourly_forecasts",
                        "_id=? " +
        (!TextUtils.isEmpty(userWhere) ? " AND (" + userWhere + ")": ""),
                        prependArg(uri.getPathSegments().get(1), whereArgs));
                break;

            case GRAPHS:
                rowCount = cdb.delete("graphs",
                        userWhere, whereArgs);
                break;

            case GRAPHS_ID:
                rowCount = cdb.delete("graphs",
                        "station_id=? " +
        (!TextUtils.isEmpty(userWhere) ? " AND (" + userWhere + ")": ""),
                        prependArg(uri.getPathSegments().get(1), whereArgs));
                break;

            case GRAPH_DATA:
                rowCount = cdb.delete("graphdata",
                        userWhere, whereArgs);
                break;

            case GRAPH_DATA_ID:
                rowCount = cdb.delete("graphdata",
                        "_id=? " +
        (!TextUtils.isEmpty(userWhere) ? " AND (" + userWhere + ")": ""),
                        prependArg(uri.getPathSegments().get(1), whereArgs));
                break;

            case SEVERE:
                rowCount = cdb.delete("severe", userWhere, whereArgs);
                break;
            case SEVERE_ID:
                // Severe and alerts rows are keyed by location_id; the matcher already guarantees
                // this segment is numeric.
                rowCount = cdb.delete("severe",
                        "location_id=? " +
                                (!TextUtils.isEmpty(userWhere) ? " AND (" + userWhere + ")" : ""),
                        prependArg(uri.getPathSegments().get(1), whereArgs));
                break;

            case ALERTS:
                rowCount = cdb.delete("alerts", userWhere, whereArgs);
                break;

            case ALERTS_ID:
                rowCount = cdb.delete("alerts",
                        "location_id=? " +
                                (!TextUtils.isEmpty(userWhere) ? " AND (" + userWhere + ")" : ""),
                        prependArg(uri.getPathSegments().get(1), whereArgs));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        /**
         * Get a content resolver instance and notify any observers that
         * the content has changed.
         **/
        ContentResolver resolver = getContext().getContentResolver();
        // Observers of the URI as passed are told even when rowCount is 0.
        resolver.notifyChange(uri, null);
        return rowCount;
    }

    /**
     * Maps each URI code to a cursor MIME type, a dir type for collection codes and an item type
     * for single-key codes; codes with no case here throw.
     */
    @Override
    public String getType(Uri uri) {
        int match = buildUriMatcher().match(uri);

        String rv = null;
        switch (match) {
            case CURRENTS:
                rv = "vnd.android.cursor.dir/vnd.dalnetec.current";
                break;

            case CURRENTS_ID:
                rv = "vnd.android.cursor.item/vnd.dalnetec.current";
                break;

            case ALMANACS:
                rv = "vnd.android.cursor.dir/vnd.dalnetec.almanac";
                break;

            case ALMANACS_ID:
                rv = "vnd.android.cursor.item/vnd.dalnetec.almanac";
                break;

            case FORECASTS:
                rv = "vnd.android.cursor.dir/vnd.dalnetec.forecast";
                break;

            case FORECASTS_ID:
                rv = "vnd.android.cursor.item/vnd.dalnetec.forecast";
                break;

            case DAILY_FORECASTS:
                rv = "vnd.android.cursor.dir/vnd.dalnetec.forecast.daily";
                break;

            case DAILY_FORECASTS_ID:
                rv = "vnd.android.cursor.item/vnd.dalnetec.forecast.daily";
                break;

            case HOURLY_FORECASTS:
                rv = "vnd.android.cursor.dir/vnd.dalnetec.hourly";
                break;

            case HOURLY_FORECASTS_ID:
                rv = "vnd.android.cursor.item/vnd.dalnetec.hourly";
                break;

            case CURRENTS_ARCHIVE:
                rv = "vnd.android.cursor.dir/vnd.dalnetec.currentsArchiveRecord";
                break;

            case CURRENTS_ARCHIVE_ID:
                rv = "vnd.android.cursor.item/vnd.dalnetec.currentsArchiveRecord";
                break;

            case GRAPHS:
                rv = "vnd.android.cursor.dir/vnd.dalnetec.graph";
                break;

            case GRAPHS_ID:
                rv = "vnd.android.cursor.item/vnd.dalnetec.graph";
                break;

            case GRAPH_DATA:
                rv = "vnd.android.cursor.dir/vnd.dalnetec.graphdata";
                break;

            case GRAPH_DATA_ID:
                rv = "vnd.android.cursor.item/vnd.dalnetec.graphdata";
                break;

            case SEVERE:
                rv = "vnd.android.cursor.dir/vnd.dalnetec.severe";
                break;
            case SEVERE_ID:
                rv = "vnd.android.cursor.item/vnd.dalnetec.severe";
                break;

            case ALERTS:
                rv = "vnd.android.cursor.dir/vnd.dalnetec.alerts";
                break;

            case ALERTS_ID:
                rv = "vnd.android.cursor.item/vnd.dalnetec.alerts";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return rv;
    }

    /**
     * Inserts into the table named by a collection URI; item URIs fall to the default and throw.
     * The returned URI names the new row by its key value rather than by SQLite's row id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // A null argument becomes an empty value set so the insert can still add a row through the
        // column named in tableColumnID.
        ContentValues values = (initialValues != null) ? initialValues : new
                ContentValues();

        String tableName;
        String tableColumnID;

        // decide what to do based on the URI
        switch (buildUriMatcher().match(uri)) {
            case CURRENTS:
                tableName = "currents";
                tableColumnID = "station_id";
                break;

            case ALMANACS:
                tableName = "almanacs";
                tableColumnID = "station_id";
                break;

            case FORECASTS:
                tableName = "forecasts";
                tableColumnID = "station_id";
                break;

            case HOURLY_FORECASTS:
                tableName = "hourly_forecasts";
                tableColumnID = "station_id";
                break;

            case DAILY_FORECASTS:
                tableName = DailyForecastsContract.tableName;
                tableColumnID = "station_id";
                break;

            case CURRENTS_ARCHIVE:
                tableName = "currents_archive";
                tableColumnID = "station_id";
                break;

            case CURRENTS_ARCHIVE_RECORD:
                tableName = "currents_archive_record";
                tableColumnID = "station_id";
                break;

            case GRAPHS:
                tableName = "graphs";
                tableColumnID = "station_id";
                break;

            case GRAPH_DATA:
                tableName = "graphdata";
                tableColumnID = "station_id";
                break;

            case SEVERE:
                tableName = "severe";
                tableColumnID = "location_id";
                break;

            case ALERTS:
                tableName = "alerts";
                tableColumnID = "location_id";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase cdb = dbHelper.getWritableDatabase();

        // tableColumnID is passed as the null-column hack: when values is empty SQLite needs one
        // named column to write as NULL, otherwise the insert would be invalid.
        long rowId = cdb.insert(tableName, tableColumnID, values);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a negative id is
        // turned into an SQLException here.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        Uri locationUri;
        // The returned URI uses station_id when present, so forecasts with station_id "ABC" gives
        // .../forecasts/ABC; otherwise the values need a location_id, whose number is appended, so
        // 42 gives .../alerts/42.
        if (values.getAsString("station_id") == null) {
            // station id doesn't exist
            int locationID = values.getAsInteger("location_id");
            locationUri = ContentUris.withAppendedId(uri, locationID);
        }
        else {
            locationUri = Uri.withAppendedPath(uri,
                    values.getAsString("station_id"));
        }

        /**
         * Get a content resolver instance and notify any observers that
         * the content has changed.
         **/
        ContentResolver resolver = getContext().getContentResolver();
        // Notifies the new row's URI rather than the collection URI passed in; observers of the
        // collection hear of it only if they registered for descendants.
        resolver.notifyChange(locationUri, null);
        return (locationUri);
    }

    /**
     * Only constructs the helper; SQLiteOpenHelper opens or creates the database file on the first
     * getReadableDatabase or getWritableDatabase call, and returning true reports a successful
     * start.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new WeatherDatabaseHelper(getContext());
        return true;
    }

    /**
     * Sets up a SQLiteQueryBuilder for the table of the URI code, runs it, then picks the URI the
     * cursor listens on and whether to ask ContentRequester for fresh data. Only the six cases
     * that set cacheable to true ever fetch: the currents, archive, almanacs, forecasts, graphs
     * and severe item URIs.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[]
            whereArgs, String sortOrderArg) {
        // Only these queries may go to the content cache for missing or stale data
        boolean cacheable = false;
        // Default ORDER BY for the matched table; a non-empty sortOrderArg from the caller
        // replaces it.
        String sortOrder = null;
        // Contract base URI used to build the notification URI when a refresh is requested; it
        // stays null for codes that are not cacheable, and those never read it.
        Uri url = null;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // decide what to do based on the URI
        int match = buildUriMatcher().match(uri);

        switch (match) {
            case CURRENTS:
                qb.setTables("currents");
                sortOrder = "expires DESC";
                break;

            case CURRENTS_ID:
                qb.setTables("currents");
                qb.appendWhere("station_id=");
                // appendWhereEscapeString writes the key as a quoted SQL literal, giving
                // station_id='ABC', and SQLiteQueryBuilder ANDs this with the caller's where
                // clause.
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                url = CurrentsContract.contentUri;
                cacheable = true;
                sortOrder = "expires DESC";
                break;

            case CURRENTS_ARCHIVE:
                qb.setTables("currents_archive");
                // No default order, so rows come back in SQLite's own order unless the caller
                // supplies one.
                sortOrder = null;
                break;

            case CURRENTS_ARCHIVE_ID:
                qb.setTables("currents_archive");
                qb.appendWhere("station_id=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                url = CurrentsArchiveColumns.currentsArchiveUri;
                cacheable = true;
                sortOrder = null;
                break;

            case CURRENTS_ARCHIVE_RECORD:
                qb.setTables("currents_archive_record");
                // Archive records read oldest first by local issue time.
                sortOrder = "issue_time_local ASC";
                break;

            case ALMANACS:
                qb.setTables("almanacs");
                sortOrder = "expires DESC";
                break;

            case ALMANACS_ID:
                qb.setTables("almanacs");
                qb.appendWhere("station_id=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                url = AlmanacsContract.contentUri;
                cacheable = true;
                sortOrder = "expires DESC";
                break;

            case FORECASTS:
                qb.setTables("forecasts");
                sortOrder = "expires DESC";
                break;

            case FORECASTS_ID:
                qb.setTables("forecasts");
                qb.appendWhere("station_id=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                url = ForecastsContract.contentUri;
                cacheable = true;
                sortOrder = "expires DESC";
                break;
            case DAILY_FORECASTS:
                qb.setTables(DailyForecastsContract.tableName);
                sortOrder = "timestamp ASC";
                break;

            // This item query is not marked cacheable, so it never starts a fetch and its cursor
            // listens on the request URI as given.
            case DAILY_FORECASTS_ID:
                qb.setTables(DailyForecastsContract.tableName);
                qb.appendWhere("_id=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                sortOrder = "timestamp ASC";
                break;
            case HOURLY_FORECASTS:
                qb.setTables("hourly_forecasts");
                sortOrder = "timestamp ASC";
                break;
            case HOURLY_FORECASTS_ID:
                qb.setTables("hourly_forecasts");
                qb.appendWhere("_id=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                sortOrder = "timestamp ASC";
                break;
            case GRAPHS:
                qb.setTables("graphs");
                // Graphs use the contract's sort order for both the collection and the item query.
                sortOrder = GraphsContract.sortOrder;
                break;
            case GRAPHS_ID:
                qb.setTables("graphs");
                sortOrder = GraphsContract.sortOrder;
                qb.appendWhere("station_id=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                url = GraphsContract.contentUri;
                cacheable = true;
                break;

            case GRAPH_DATA:
                qb.setTables("graphdata");
                sortOrder = "timestamp ASC";
                break;

            case GRAPH_DATA_ID:
                qb.setTables("graphdata");
                qb.appendWhere("_id=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                sortOrder = "timestamp ASC";
                break;

            case SEVERE:
                qb.setTables("severe");
                sortOrder = null;
                break;

            case SEVERE_ID:
                qb.setTables("severe");
                qb.appendWhere("location_id=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                url = SevereContract.contentUri;
                cacheable = true;
                // Ascending, unlike currents, almanacs and forecasts, so the first row that
                // isExpired checks is the one expiring soonest.
                sortOrder = "expires ASC";
                break;

            case ALERTS:
                qb.setTables("alerts");
                sortOrder = null;
                break;

            // Alerts items are not marked cacheable, so like the other _id lookups they never
            // start a fetch.
            case ALERTS_ID:
                qb.setTables("alerts");
                qb.appendWhere("location_id=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                sortOrder = null;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        // With sortOrderArg null or "" the table default stays; "timestamp DESC" would replace it,
        // and that also changes which row isExpired checks.
        if (TextUtils.isEmpty(sortOrderArg)) {
            orderBy = sortOrder;
        }
        else {
            orderBy = sortOrderArg;
        }

        // Get the database and run the query.  The extra nulls
        // are for groupBy and having.
        SQLiteDatabase cdb = dbHelper.getReadableDatabase();
        // where and whereArgs bind only to the caller's part; the key test from appendWhere
        // already holds its value as a literal.
        Cursor c = qb.query(cdb, projection, where, whereArgs, null, null, orderBy);

        // Moves to the first row so isExpired reads it; false means no rows, which by itself is
        // enough to trigger a fetch for a cacheable URI.
        boolean cHasData = c.moveToFirst();
        // Under the default expires DESC order the first row has the latest expiry, so a currents,
        // almanacs or forecasts item counts as expired only when even that row has passed.
        boolean expired = isExpired(c);

        boolean refreshRequested = false;
        // Only the exact text "true" counts, so ?refresh=TRUE or ?refresh=1 does not; the getQuery
        // test skips parameter parsing when the URI has no query string.
        if ( uri.getQuery() != null &&
            uri.getQueryParameter("refresh") != null &&
            uri.getQueryParameter("refresh").equals("true") )
        {
          refreshRequested = true;
        }

        // For a cacheable item URI with a refresh, the cursor listens on the contract URI plus the
        // key, such as CurrentsContract.contentUri + "/ABC", without the query string; the
        // cacheable test keeps the null url of other codes from being used.
        if (refreshRequested && cacheable)
        {
            /**
             * Store the selected URI with our location tagged on the end.
             */
            Uri selectedUri = Uri.withAppendedPath(url,
                    uri.getPathSegments().get(1));
            c.setNotificationUri(getContext().getContentResolver(),
                    selectedUri);
        }
        else
        {
            // Otherwise the cursor listens on the request URI exactly as given, query string
            // included.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        // Submit a request to the content cache if the expired flag
        // is set, if there is no data, or if a refresh was requested.
        final boolean fetch = (!cHasData || expired || refreshRequested);
        if (fetch && cacheable) {
            // Receives the original request URI, query string included; the cursor returned below
            // still holds the rows already read before this call.
            ContentRequester.fetch(getContext(), uri);
        }

        return (c);
    }

    /**
     * Updates rows for the URI code with the same key rules as delete: collection URIs use the
     * caller's where as is, item URIs put a ?-bound key from the second path segment in front and
     * AND the caller's where onto it.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[]
            whereArgs) {
        SQLiteDatabase cdb = dbHelper.getWritableDatabase();
        int rowCount;

        final int updateUriMatch = buildUriMatcher().match(uri);

        switch (updateUriMatch) {
            case CURRENTS:
                rowCount = cdb.update("currents", values,
                        where, whereArgs);
                break;

            case CURRENTS_ID:
                // Declared in this case but assigned again in later cases. A switch shares one
                // scope, and this initializer runs only for CURRENTS_ID. Later cases reuse it for
                // station_id, _id and location_id keys.
                String key = uri.getPathSegments().get(1);
                // For .../currents/ABC with where null this gives "station_id=?" and args {"ABC"};
                // with where "temp > ?" and {"5"} it gives "station_id=? AND (temp > ?)" and
                // {"ABC","5"}.
                rowCount =
                        cdb.update("currents", values,
                                "station_id=?" +
                                        (!TextUtils.isEmpty(where) ? " AND (" + where + ")": ""),
                                prependArg(key, whereArgs));
                break;

            case CURRENTS_ARCHIVE:
                rowCount = cdb.update("currents_archive", values,
                        where, whereArgs);
                break;

            case CURRENTS_ARCHIVE_ID:
                String archiveId = uri.getPathSegments().get(1);
                rowCount =
                        cdb.update("currents_archive", values,
                                "station_id=?" +
                                        (!TextUtils.isEmpty(where) ? " AND (" + where + ")": ""),
                                prependArg(archiveId, whereArgs));
                break;

            case CURRENTS_ARCHIVE_RECORD:
                rowCount =
                        cdb.update("currents_archive_record", values,
                                where, whereArgs);
                break;

            case ALMANACS:
                rowCount = cdb.update("almanacs", values,
                        where, whereArgs);
                break;

            case ALMANACS_ID:
                key = uri.getPathSegments().get(1);
                rowCount =
                        cdb.update("almanacs", values,
                                "station_id=?" +
                                        (!TextUtils.isEmpty(where) ? " AND (" + where + ")": ""),
                                prependArg(key, whereArgs));
                break;

            case FORECASTS:
                rowCount = cdb.update("forecasts", values,
                        where, whereArgs);
                break;

            case FORECASTS_ID:
                key = uri.getPathSegments().get(1);
                rowCount =
                        cdb.update("forecasts", values,
                                "station_id=?" +
                                        (!TextUtils.isEmpty(where) ? " AND (" + where + ")": ""),
                                prependArg(key, whereArgs));
                break;
                
            case DAILY_FORECASTS:
                rowCount = cdb.update(DailyForecastsContract.tableName, values,
                        where, whereArgs);
                break;

            case DAILY_FORECASTS_ID:
                // Daily, hourly and graph data items are matched on _id here too, the same as in
                // query and delete.
                key = uri.getPathSegments().get(1);
                rowCount =
                        cdb.update(DailyForecastsContract.tableName, values,
                                "_id=?" +
                                        (!TextUtils.isEmpty(where) ? " AND (" + where + ")": ""),
                                prependArg(key, whereArgs));
                break;
            case HOURLY_FORECASTS:
                rowCount = cdb.update("hourly_forecasts", values,
                        where, whereArgs);
                break;

            case HOURLY_FORECASTS_ID:
                key = uri.getPathSegments().get(1);
                rowCount =
                        cdb.update("hourly_forecasts", values,
                                "_id=?" +
                                        (!TextUtils.isEmpty(where) ? " AND (" + where + ")": ""),
                                prependArg(key, whereArgs));
                break;

            case GRAPHS:
                rowCount = cdb.update("graphs",
                        values, where, whereArgs);
                break;

            case GRAPHS_ID:
                key = uri.getPathSegments().get(1);
                rowCount =
                        cdb.update("graphs", values,
                                "station_id=?" +
                                        (!TextUtils.isEmpty(where) ? " AND (" + where + ")": ""),
                                prependArg(key, whereArgs));
                break;

            case GRAPH_DATA:
                rowCount = cdb.update("graphdata",
                        values, where, whereArgs);
                break;

            case GRAPH_DATA_ID:
                key = uri.getPathSegments().get(1);
                rowCount =
                        cdb.update("graphdata", values,
                                "_id=?" +
                                        (!TextUtils.isEmpty(where) ? " AND (" + where + ")": ""),
                                prependArg(key, whereArgs));
                break;

            case SEVERE:
                rowCount = cdb.update("severe",
                        values, where, whereArgs);
                break;
            case SEVERE_ID:
                key = uri.getPathSegments().get(1);
                rowCount =
                        cdb.update("severe", values,
                                "location_id=?" +
                                        (!TextUtils.isEmpty(where) ? " AND (" + where + ")": ""),
                                prependArg(key, whereArgs));
                break;

            case ALERTS:
                rowCount = cdb.update("alerts",
                        values, where, whereArgs);
                break;

            case ALERTS_ID:
                // Alerts and severe items are keyed by location_id, matching delete and the
                // numeric "#" pattern.
                key = uri.getPathSegments().get(1);
                rowCount =
                        cdb.update("alerts", values,
                                "location_id=?" +
                                        (!TextUtils.isEmpty(where) ? " AND (" + where + ")": ""),
                                prependArg(key, whereArgs));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        /**
         * Get a content resolver instance and notify any observers that
         * the content has changed.
         **/
        ContentResolver resolver = getContext().getContentResolver();
        // Notifies the URI as passed, so an item update reaches observers of that item URI even
        // when rowCount is 0.
        resolver.notifyChange(uri, null);
        return rowCount;
    }
}
