package com.dalnetec.location;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.dalnetec.weather.DailyForecastsContract;
import com.dalnetec.weather.WeatherProvider;

/**
 * Deletes a saved location's weather rows in one transaction, then the location itself, off the
 * main thread.
 */
public final class LocationDeleteTask extends AsyncTask
{

    public LocationDeleteTask()
    {
    }

    /**
     * Only the first array element is used. Every table is keyed by the location's station id;
     * alerts and severe match it through location_id.
     */
    private static Void deleteLocationData(SavedLocation locations[])
    {
        SavedLocation savedlocation = locations[0];
        SQLiteDatabase sqlitedatabase = SQLiteDatabase.openDatabase(WeatherProvider.databasePath, null, 0);
        String selectionArgs[] = {
            savedlocation.getStationId()
        };
        try
        {
            sqlitedatabase.beginTransaction();
            sqlitedatabase.delete("alerts", "location_id=?", selectionArgs);
            sqlitedatabase.delete("almanacs", "station_id=?", selectionArgs);
            sqlitedatabase.delete("currents", "station_id=?", selectionArgs);
            sqlitedatabase.delete("currents_archive", "station_id=?", selectionArgs);
            sqlitedatabase.delete("currents_archive_record", "station_id=?", selectionArgs);
            sqlitedatabase.delete(DailyForecastsContract.TABLE_NAME, "station_id=?", selectionArgs);
            sqlitedatabase.delete("forecasts", "station_id=?", selectionArgs);
            sqlitedatabase.delete("graphdata", "station_id=?", selectionArgs);
            sqlitedatabase.delete("graphs", "station_id=?", selectionArgs);
            sqlitedatabase.delete("hourly_forecasts", "station_id=?", selectionArgs);
            sqlitedatabase.delete("severe", "location_id=?", selectionArgs);
            // Without this mark, endTransaction rolls back every delete above.
            sqlitedatabase.setTransactionSuccessful();
            sqlitedatabase.endTransaction();
        }
        finally
        {
            if (sqlitedatabase != null)
            {
                sqlitedatabase.close();
            }
        }
        // Reached only when no delete threw, after the weather rows are gone and the database is
        // closed.
        savedlocation.delete();
        return null;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return deleteLocationData((SavedLocation[])params);
    }
}
