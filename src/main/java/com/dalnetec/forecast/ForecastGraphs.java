/*
 * Forecast graph series for one station, filled from JSON by parse, saved by applyTo and reloaded
 * by restoreFrom. Each of the eleven series is a pair of same-length time and value arrays, chosen
 * by an int type code through getTimes and getValues; getPoints turns one pair into PointF
 * samples, optionally clipped to a window around now. applyTo writes the point rows straight into
 * the provider's SQLite file in one transaction, and only then inserts the header row through the
 * ContentResolver. stationId and expiresAt are inherited from StationResponseHandler.
 */
package com.dalnetec.forecast;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.text.format.DateUtils;

import com.dalnetec.location.StationResponseHandler;
import com.dalnetec.response.JsonResponseHandler;
import com.dalnetec.weather.GraphDataContract;
import com.dalnetec.weather.GraphsContract;
import com.dalnetec.weather.WeatherProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds forecast graph series for one station, each stored as parallel time and value arrays under
 * a type code from 0 to 10. The codes must agree across loadGraphData, getTimes, getValues and
 * applyTo.
 */
public class ForecastGraphs extends StationResponseHandler implements JsonResponseHandler {
   /**
    * Shared empty arrays keep every series non-null before restoreFrom or parse, so getPoints and
    * applyTo see zero points instead of failing.
    */
   private static final long[] EMPTY_TIMES = {};
   private static final float[] EMPTY_VALUES = {};

   /**
    * Every Times array and its Values array are assigned together in loadGraphData and parse, so
    * their lengths stay equal.
    */
   private long[] tempTimes = EMPTY_TIMES;
   private float[] tempValues = EMPTY_VALUES;
   private long[] dewPointTimes = EMPTY_TIMES;
   private float[] dewPointValues = EMPTY_VALUES;
   private long[] humidityTimes = EMPTY_TIMES;
   private float[] humidityValues = EMPTY_VALUES;
   private long[] precipProbTimes = EMPTY_TIMES;
   private float[] precipProbValues = EMPTY_VALUES;
   private long[] pressureTimes = EMPTY_TIMES;
   private float[] pressureValues = EMPTY_VALUES;
   private long[] tminTimes = EMPTY_TIMES;
   private float[] tminValues = EMPTY_VALUES;
   private long[] tmaxTimes = EMPTY_TIMES;
   private float[] tmaxValues = EMPTY_VALUES;
   private long[] apparentTempTimes = EMPTY_TIMES;
   private float[] apparentTempValues = EMPTY_VALUES;
   private long[] windDirTimes = EMPTY_TIMES;
   private float[] windDirValues = EMPTY_VALUES;
   private long[] windSpeedTimes = EMPTY_TIMES;
   private float[] windSpeedValues = EMPTY_VALUES;
   private long[] wxTimes = EMPTY_TIMES;
   private float[] wxValues = EMPTY_VALUES;

   public ForecastGraphs() {
   }

   @Override
   public final ContentValues toContentValues() {
      // The header row keeps only station and expiry; the points live in graphdata rows keyed by
      // station and type.
      final ContentValues cv = new ContentValues();
      cv.put("station_id", this.stationId);
      cv.put("expires", this.expiresAt);
      return cv;

   }

   @Override
   public final void restoreFrom(final ContentResolver cr, final Cursor cursor) {
      // With no summary row nothing is read and every series keeps its current arrays. Each type
      // fills only its own fields, so the order of these calls does not matter.
      if (cursor.moveToFirst()) {
         // The header is read from the first row, and the caller's cursor is moved there.
         this.stationId = cursor.getString(cursor.getColumnIndex("station_id"));
         this.expiresAt = cursor.getLong(cursor.getColumnIndex("expires"));
         // Each call runs its own query, so a restore makes eleven queries.
         this.loadGraphData(cr, 0); // temperature
         this.loadGraphData(cr, 3); // apparent temperature
         this.loadGraphData(cr, 2); // max temperature
         this.loadGraphData(cr, 1); // min temperature
         this.loadGraphData(cr, 4); // dew point
         this.loadGraphData(cr, 7); // wind direction
         this.loadGraphData(cr, 6); // wind speed
         this.loadGraphData(cr, 5); // relative humidity
         this.loadGraphData(cr, 9); // pressure
         this.loadGraphData(cr, 8); // weather
         this.loadGraphData(cr, 10); // precipitation probability
      }
   }

   /**
    * Replaces one series with the graphdata rows matching this station and type. If no rows match,
    * the existing arrays stay as they were. No sort order is requested, so points come back in
    * whatever order the provider returns.
    */
   private void loadGraphData(final ContentResolver cr, final int type) {
      // The builder always produces "station_id=? AND type=?".
      final String whereClause = new StringBuilder()
            .append("station_id")
            .append("=? AND ")
            .append("type")
            .append("=?")
            .toString();
      // Selection arguments are strings, so the type code is converted.
      final String[] selectionArgs = {this.stationId, Integer.toString(type)};
      final String[] columns = {"timestamp", "value"};
      // Only the two columns read below are requested.
      final Cursor cursor = cr.query(GraphDataContract.contentUri, columns, whereClause, selectionArgs, null);

      if (cursor.moveToFirst()) {
         // Column indexes are looked up once, outside the loop.
         final int valueIndex = cursor.getColumnIndex("value");
         final int timestampIndex = cursor.getColumnIndex("timestamp");
         // Both arrays are sized from the same row count, so index i pairs a timestamp with the
         // value from the same row.
         final long[] times = new long[cursor.getCount()];
         final float[] values = new float[cursor.getCount()];
         int i = 0;
         do {
            values[i] = cursor.getFloat(valueIndex);
            times[i] = cursor.getLong(timestampIndex);
            ++i;
         } while (cursor.moveToNext());
         // Each case replaces both arrays of one series whole; for example, type 6 with 24 rows
         // sets windSpeedTimes and windSpeedValues to 24-element arrays.
         switch (type) {
            case 4:
               dewPointTimes = times;
               dewPointValues = values;
               break;

            case 3:
               apparentTempTimes = times;
               apparentTempValues = values;
               break;

            case 5:
               humidityTimes = times;
               humidityValues = values;
               break;

            case 10:
               precipProbTimes = times;
               precipProbValues = values;
               break;

            case 9:
               pressureTimes = times;
               pressureValues = values;
               break;

            case 0:
               tempTimes = times;
               tempValues = values;
               break;

            case 2:
               tmaxTimes = times;
               tmaxValues = values;
               break;

            case 1:
               tminTimes = times;
               tminValues = values;
               break;

            case 7:
               windDirTimes = times;
               windDirValues = values;
               break;

            case 6:
               windSpeedTimes = times;
               windSpeedValues = values;
               break;

            case 8:
               wxTimes = times;
               wxValues = values;
               break;

            // An unknown type throws only when rows were found; with no rows it passes without
            // error.
            default:
               throw new IllegalArgumentException("Unknown data type " + type);
         }
      }
      // Reached whether or not rows were found, once the switch has not thrown.
      cursor.close();
   }

   @Override
   public final void parse(JSONObject jsonObject) {
      try {
         // Get all of the arrays

         final JSONObject graphData = jsonObject.getJSONObject("Forecast").getJSONObject("ForecastGraphData");

         // Each series is reassigned as soon as its list is read. If PressureList is missing, Wx
         // through WindDir already hold new data while Pressure and PrecipProb keep their earlier
         // arrays, and the error is only printed.
         final JSONArray wx = graphData.getJSONObject("WxList").getJSONArray("Wx");
         // Both arrays are sized from the same JSON length before parseSeries fills them in place.
         wxTimes = new long[wx.length()];
         wxValues = new float[wx.length()];
         parseSeries(wx, wxTimes, wxValues);

         final JSONArray temps = graphData.getJSONObject("TempList").getJSONArray("Temp");
         tempTimes = new long[temps.length()];
         tempValues = new float[temps.length()];
         parseSeries(temps, tempTimes, tempValues);

         final JSONArray tmaxs = graphData.getJSONObject("TmaxList").getJSONArray("Tmax");
         tmaxTimes = new long[tmaxs.length()];
         tmaxValues = new float[tmaxs.length()];
         parseSeries(tmaxs, tmaxTimes, tmaxValues);

         final JSONArray tmins = graphData.getJSONObject("TminList").getJSONArray("Tmin");
         tminTimes = new long[tmins.length()];
         tminValues = new float[tmins.length()];
         parseSeries(tmins, tminTimes, tminValues);

         final JSONArray ats = graphData.getJSONObject("ApparentTempList").getJSONArray("ApparentTemp");
         apparentTempTimes = new long[ats.length()];
         apparentTempValues = new float[ats.length()];
         parseSeries(ats, apparentTempTimes, apparentTempValues);

         final JSONArray dps = graphData.getJSONObject("DewPointList").getJSONArray("DewPoint");
         dewPointTimes = new long[dps.length()];
         dewPointValues = new float[dps.length()];
         parseSeries(dps, dewPointTimes, dewPointValues);

         final JSONArray hs = graphData.getJSONObject("RelativeHumidityList").getJSONArray("RelativeHumidity");
         humidityTimes = new long[hs.length()];
         humidityValues = new float[hs.length()];
         parseSeries(hs, humidityTimes, humidityValues);

         final JSONArray ws = graphData.getJSONObject("WindSpeedList").getJSONArray("WindSpeed");
         windSpeedTimes = new long[ws.length()];
         windSpeedValues = new float[ws.length()];
         parseSeries(ws, windSpeedTimes, windSpeedValues);

         final JSONArray wds = graphData.getJSONObject("WindDirList").getJSONArray("WindDir");
         windDirTimes = new long[wds.length()];
         windDirValues = new float[wds.length()];
         parseSeries(wds, windDirTimes, windDirValues);

         final JSONArray ps = graphData.getJSONObject("PressureList").getJSONArray("Pressure");
         pressureTimes = new long[ps.length()];
         pressureValues = new float[ps.length()];
         parseSeries(ps, pressureTimes, pressureValues);

         final JSONArray pps = graphData.getJSONObject("PrecipProbList").getJSONArray("PrecipProb");
         precipProbTimes = new long[pps.length()];
         precipProbValues = new float[pps.length()];
         parseSeries(pps, precipProbTimes, precipProbValues);
      } catch (JSONException e) {
         // JSONException is printed and not rethrown, so parse does not report a bad response to
         // its caller.
         e.printStackTrace();
      }

   }

   /**
    * The arrays must already be sized to the JSON array. If a sample is malformed the loop stops,
    * leaving that entry and all later ones at zero. Values are narrowed from double to float.
    */
   private static void parseSeries(final JSONArray jsonSeries, final long[] times, final float[] values) {
      try {
         // The loop bound comes from the time array, so the values array must be at least as long.
         final int count = times.length;
         for (int i = 0; i < count; i++) {

            final JSONObject jsonSample = jsonSeries.getJSONObject(i);
            // A missing timestamp or value key throws, which ends the loop for this series only.
            times[i] = jsonSample.getLong("timestamp");
            values[i] = (float) jsonSample.getDouble("value");
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   /**
    * Maps a type code to its time array. It must agree with getValues so that both arrays for a
    * type have equal length.
    */
   private long[] getTimes(final int type) {
      final long[] times;
      // Every code from 0 to 10 has a case; any other code throws, the same as in loadGraphData.
      switch (type) {
         case 4:
            times = dewPointTimes;
            break;
         case 3:
            times = apparentTempTimes;
            break;
         case 5:
            times = humidityTimes;
            break;
         case 10:
            times = precipProbTimes;
            break;
         case 9:
            times = pressureTimes;
            break;
         case 0:
            times = tempTimes;
            break;
         case 2:
            times = tmaxTimes;
            break;
         case 1:
            times = tminTimes;
            break;
         case 7:
            times = windDirTimes;
            break;
         case 6:
            times = windSpeedTimes;
            break;
         case 8:
            times = wxTimes;
            break;
         default:
            throw new IllegalArgumentException("Unknown data type " + type);
      }
      return times;
   }

   /**
    * Same mapping as getTimes; a code added to one must also be added to the other, to
    * loadGraphData and to the types list in applyTo.
    */
   private float[] getValues(final int type) {
      final float[] values;
      switch (type) {
         case 4:
            values = dewPointValues;
            break;
         case 3:
            values = apparentTempValues;
            break;
         case 5:
            values = humidityValues;
            break;
         case 10:
            values = precipProbValues;
            break;
         case 9:
            values = pressureValues;
            break;
         case 0:
            values = tempValues;
            break;
         case 2:
            values = tmaxValues;
            break;
         case 1:
            values = tminValues;
            break;
         case 7:
            values = windDirValues;
            break;
         case 6:
            values = windSpeedValues;
            break;
         case 8:
            values = wxValues;
            break;
         default:
            throw new IllegalArgumentException("Unknown data type " + type);
      }
      return values;
   }

   /**
    * Get a list of the time points to plot for a given type
    *
    * @param type the data type
    * @return a list of <tt>PointF</tt> objects for the graph points.
    */
   public final ArrayList getPoints(final int type, final boolean onlyRelevantPoints) {
      // Without onlyRelevantPoints every sample is returned. x is the timestamp and y the value.
      final ArrayList points = new ArrayList();
      // An unknown type throws IllegalArgumentException here, before any points are built.
      final long[] times = getTimes(type);
      final float[] values = getValues(type);
      // The window runs from half an hour before now to twelve hours after, in seconds to match
      // the stored timestamps. Example: now = 1,000,000,000 ms gives startTime 998,200 and endTime
      // 1,043,200.
      final long graphDisplayRangeForward = 12L * DateUtils.HOUR_IN_MILLIS; // 12 hours forward
      final long graphDisplayRangeBackward = (long) (-0.5f * DateUtils.HOUR_IN_MILLIS); // 0.5 hours backward
      // Long division truncates the leftover milliseconds toward zero.
      final long endTime = (System.currentTimeMillis() + graphDisplayRangeForward) / DateUtils.SECOND_IN_MILLIS;
      final long startTime = (System.currentTimeMillis() + graphDisplayRangeBackward) / DateUtils.SECOND_IN_MILLIS;

      // A series that was never loaded is the empty array, so the loop runs zero times and the
      // list comes back empty.
      if (times != null) {
         final int count = times.length;
         for (int i = 0; i < count; i++) {
            // Both branches build a PointF from a long timestamp. Float spacing near 1.7 billion
            // is 128, so x is rounded to a multiple of 128 seconds.
            if (onlyRelevantPoints)  //only keep points inside the display range
            {
               // Both bounds are inclusive.
               if (times[i] <= endTime && times[i] >= startTime)
                  points.add(new PointF(times[i], values[i]));
            } else {
               points.add(new PointF(times[i], values[i]));
            }
         }
      }

      return points;
   }

   @Override
   public final void applyTo(final ContentResolver cr) {
      // Replaces every stored point for this station: all of its graphdata rows are deleted and
      // all eleven series are reinserted in one transaction.
      final String whereClause = new StringBuilder()
            .append("station_id")
            .append("=?")
            .toString();
      final String[] selectionArgs = {this.stationId};

      // Opens the provider's database file by path rather than going through the ContentResolver;
      // CREATE_IF_NECESSARY creates the file if it does not exist.
      final SQLiteDatabase database = SQLiteDatabase.openDatabase(WeatherProvider.databasePath,
            null, SQLiteDatabase.CREATE_IF_NECESSARY);
      // If anything throws before setTransactionSuccessful, endTransaction rolls back and the old
      // rows survive. SQLiteDatabase.insert reports failure by returning -1 rather than throwing,
      // so one failed insert does not undo the rest.
      database.beginTransaction();
      try {
         // Deletes every type for the station, so a series that is empty now loses its old points.
         database.delete("graphdata", whereClause, selectionArgs);

         //  pour all of the points into content values objects
         final int[] types = {
               0, // temperature
               1, // min temperature
               2, // max temperature
               3, // apparent temperature
               4, // dew point
               5, // relative humidity
               6, // wind speed
               7, // wind direction
               8, // weather
               9, // pressure
               10 // precipitation probability
         };
         // An empty series inserts no rows, so that type then has nothing stored.
         for (int type : types) {
            final long[] times = getTimes(type);
            final float[] values = getValues(type);
            final int size = times.length;
            // Exactly one ContentValues per point; an empty series gives a zero-length array.
            final ContentValues[] cvs = new ContentValues[size];
            for (int i = 0; i < size; i++) {
               final ContentValues cv = new ContentValues();
               cv.put("station_id", this.stationId);
               cv.put("type", type);
               // Station, type code, timestamp and value are the columns loadGraphData filters on
               // and reads back.
               cv.put("timestamp", times[i]);
               cv.put("value", values[i]);
               cvs[i] = cv;
            }

            for (final ContentValues cv : cvs) {
               database.insert("graphdata", null, cv);
            }
         }

         database.setTransactionSuccessful();

      } finally {
         database.endTransaction();
         // Closed on every path, including after an exception inside the transaction.
         database.close();
      }
      // Reached only when no exception escaped the transaction, and only after the database is
      // closed.
      cr.insert(GraphsContract.contentUri, this.toContentValues());
   }
}
