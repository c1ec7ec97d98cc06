package com.dalnetec.location;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.dalnetec.DCIApplication;
import com.dalnetec.weather.AlertColumns;
import com.dalnetec.weather.AlmanacsContract;
import com.dalnetec.weather.CurrentsArchiveColumns;
import com.dalnetec.weather.CurrentsArchiveRecordContract;
import com.dalnetec.weather.CurrentsContract;
import com.dalnetec.weather.DailyForecastsContract;
import com.dalnetec.weather.ForecastsContract;
import com.dalnetec.weather.GraphDataContract;
import com.dalnetec.weather.GraphsContract;
import com.dalnetec.weather.HourlyForecastsContract;
import com.dalnetec.weather.SevereContract;

/**
 * Deletes a saved location's weather rows through the weather provider, then the location itself,
 * off the main thread.
 */
public final class LocationDeleteTask extends AsyncTask
{

    public LocationDeleteTask()
    {
    }

    /**
     * Only the first array element is used. The weather tables are keyed by the location's station
     * id; alerts and severe by its row id through location_id.
     */
    private static Void deleteLocationData(SavedLocation locations[])
    {
        SavedLocation location = locations[0];
        ContentResolver resolver = DCIApplication.getResolver();
        String selectionArgs[] = {
            location.getStationId()
        };
        String locationArgs[] = {
            String.valueOf(location.getRowId())
        };
        resolver.delete(AlertColumns.alertsUri, "location_id=?", locationArgs);
        resolver.delete(AlmanacsContract.contentUri, "station_id=?", selectionArgs);
        resolver.delete(CurrentsContract.contentUri, "station_id=?", selectionArgs);
        resolver.delete(CurrentsArchiveColumns.currentsArchiveUri, "station_id=?", selectionArgs);
        resolver.delete(CurrentsArchiveRecordContract.contentUri, "station_id=?", selectionArgs);
        resolver.delete(DailyForecastsContract.contentUri, "station_id=?", selectionArgs);
        resolver.delete(ForecastsContract.contentUri, "station_id=?", selectionArgs);
        resolver.delete(GraphDataContract.contentUri, "station_id=?", selectionArgs);
        resolver.delete(GraphsContract.contentUri, "station_id=?", selectionArgs);
        resolver.delete(HourlyForecastsContract.contentUri, "station_id=?", selectionArgs);
        resolver.delete(SevereContract.contentUri, "location_id=?", locationArgs);
        // Reached only when no delete threw, after the weather rows are gone.
        location.delete();
        return null;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return deleteLocationData((SavedLocation[])params);
    }
}
