/*
 * Forecast data for one station, kept in memory as arrays and moved between three forms: parse
 * fills the arrays from a JSON response, applyTo writes them through a ContentResolver into the
 * daily, hourly and header tables, and restoreFrom reads them back. stationId and expiresAt are
 * inherited from StationResponseHandler. parse copies whatever stationId holds into every day and
 * hour, so it should be set before parsing. The arrays start empty, not null, so every method
 * works before any data arrives, and getToday chooses a day using the current location's time
 * zone.
 */
package com.dalnetec.forecast;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.dalnetec.DCIApplication;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.location.StationResponseHandler;
import com.dalnetec.response.JsonResponseHandler;
import com.dalnetec.weather.DailyForecastsContract;
import com.dalnetec.weather.ForecastsContract;
import com.dalnetec.weather.HourlyForecastsContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The daily and hourly forecast for one station. It is parsed from JSON, saved as one row per day
 * and per hour plus a header row, and restored from those rows. days and daily name the same
 * array, in time order.
 */
public class Forecast extends StationResponseHandler implements JsonResponseHandler {
   /**
    * parse and restoreFrom replace the whole array rather than filling it in place.
    */
   public ForecastDay[] days = new ForecastDay[0];
   /**
    * Holds the same array as days; any code that reassigns one field must reassign the other to
    * keep them identical.
    */
   public ForecastDay[] daily = days;
   /**
    * restoreFrom returns the hours sorted by timestamp; parse keeps them in JSON order.
    */
   public ForecastEntry[] hourly = new ForecastEntry[0];

   public Forecast() {
   }

   /**
    * The day whose date is today in the current location's time zone, else the first day; null
    * when there are no days.
    */
   public final ForecastDay getToday() {
      // An empty forecast returns null here instead of failing on days[0] further down.
      if (days.length == 0) {
         return null;
      }
      final SavedLocation location = DCIApplication.getLocationProvider().getLocation();
      // Falls back to the device time zone when there is no location or the location has no zone
      // id. TimeZone.getTimeZone gives GMT for an id it does not know.
      final TimeZone zone = (location != null && location.getTimezone() != null)
            ? TimeZone.getTimeZone(location.getTimezone()) : TimeZone.getDefault();
      // Both calendars use the same zone: today holds the current time, and date is reset for each
      // day inside the loop.
      final Calendar today = Calendar.getInstance(zone);
      final Calendar date = Calendar.getInstance(zone);
      for (ForecastDay day : days) {
         // Timestamps are in seconds; multiplying by 1000L does the arithmetic in long, so
         // 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow.
         date.setTimeInMillis(day.timestamp * 1000L);
         // Matching year and day of year compares calendar dates in that zone, so any time during
         // today's date counts.
         if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
               && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return day;
         }
      }
      // When no day falls on today's date, for example when every day is already past, the first
      // entry is returned.
      return days[0];
   }

   @Override
   public final ContentValues toContentValues() {
      // The header row holds only station and expiry; the days and hours live in their own tables.
      final ContentValues cv = new ContentValues();
      cv.put("station_id", this.stationId);
      cv.put("expires", this.expiresAt);
      return cv;
   }

   /**
    * Replaces every stored day and hour of this station. The header row goes in last, so its
    * change notice reaches the observers once the rows it points at exist.
    */
   @Override
   public final void applyTo(final ContentResolver resolver) {
      final String[] whereArgs = {this.stationId};
      // Deleting first means a station never keeps rows from an older forecast next to the new
      // ones; with empty arrays, this leaves the station with no days and no hours.
      resolver.delete(DailyForecastsContract.contentUri, "station_id=?", whereArgs);
      resolver.delete(HourlyForecastsContract.contentUri, "station_id=?", whereArgs);

      // One row per day, tagged with the station so the delete and query by station_id find it.
      for (ForecastDay day : days) {
         final ContentValues cv = new ContentValues();
         cv.put("station_id", this.stationId);
         cv.put("timestamp", day.timestamp);
         cv.put("wind_speed_max", day.windSpeedMax);
         cv.put("precip_type", day.precipType);
         cv.put("precip_prob", day.precipProb);
         cv.put("daytime_high", day.daytimeHigh);
         cv.put("daytime_wx_type", day.daytimeWxType);
         cv.put("daytime_wx_icon", day.daytimeWxIcon);
         cv.put("daytime_wx_description", day.daytimeWxDescription);
         cv.put("overnight_low", day.overnightLow);
         cv.put("overnight_wx_type", day.overnightWxType);
         cv.put("overnight_wx_icon", day.overnightWxIcon);
         cv.put("overnight_wx_description", day.overnightWxDescription);
         cv.put("sunrise", day.sunrise);
         cv.put("sunset", day.sunset);
         cv.put("daytime_text_description", day.daytimeTextDescription);
         cv.put("daytime_text_details", day.daytimeTextDetails);
         cv.put("overnight_text_description", day.overnightTextDescription);
         cv.put("overnight_text_details", day.overnightTextDetails);
         cv.put("temp_range_min", day.tempRangeMin);
         cv.put("temp_range_max", day.tempRangeMax);
         cv.put("uv_index", day.uvIndex);
         cv.put("air_quality", day.airQuality);
         cv.put("daytime_precip_prob", day.daytimePrecipProb);
         cv.put("daytime_windspeed_min", day.daytimeWindspeedMin);
         cv.put("daytime_windspeed_max", day.daytimeWindspeedMax);
         cv.put("daytime_wind_direction_min", day.daytimeWindDirectionMin);
         // Column names here must match the ones ForecastDay's cursor constructor reads, including
         // the _mx spelling of both direction maximums.
         cv.put("daytime_wind_direction_mx", day.daytimeWindDirectionMax);
         cv.put("overnight_precip_prob", day.overnightPrecipProb);
         cv.put("overnight_windspeed_min", day.overnightWindspeedMin);
         cv.put("overnight_windspeed_max", day.overnightWindspeedMax);
         cv.put("overnight_wind_direction_min", day.overnightWindDirectionMin);
         cv.put("overnight_wind_direction_mx", day.overnightWindDirectionMax);
         resolver.insert(DailyForecastsContract.contentUri, cv);
      }

      for (ForecastEntry entry : hourly) {
         final ContentValues cv = new ContentValues();
         cv.put("station_id", this.stationId);
         cv.put("timestamp", entry.timestamp);
         cv.put("temp", entry.temp);
         cv.put("dewpoint", entry.dewPoint);
         cv.put("humidity", entry.humidity);
         cv.put("wind_speed", entry.windSpeed);
         cv.put("wind_dir", entry.windDir);
         cv.put("precip_prob", entry.precipProb);
         cv.put("precip_type", entry.precipType);
         // The boolean is written as 1 or 0.
         cv.put("is_night", entry.isNight ? 1 : 0);
         cv.put("wx_type_id", entry.wxTypeId);
         cv.put("wx_type_icon", entry.icon);
         cv.put("wx_type_description", entry.description);
         resolver.insert(HourlyForecastsContract.contentUri, cv);
      }

      // Built by toContentValues, so the header row has exactly the columns restoreFrom reads
      // back.
      resolver.insert(ForecastsContract.contentUri, this.toContentValues());
   }

   /**
    * Reads the header row at the cursor's current position, then the station's days and hours in
    * time order.
    */
   @Override
   public final void restoreFrom(final ContentResolver resolver, final Cursor cursor) {
      // The cursor must already be on a header row; this method reads that row and does not move
      // the cursor.
      this.stationId = cursor.getString(cursor.getColumnIndex("station_id"));
      this.expiresAt = cursor.getLong(cursor.getColumnIndex("expires"));
      final String[] whereArgs = {this.stationId};

      final ArrayList<ForecastDay> dayList = new ArrayList<ForecastDay>();
      // Ascending timestamp order restores time order whatever order the rows were inserted in.
      final Cursor dayCursor = resolver.query(DailyForecastsContract.contentUri, null, "station_id=?", whereArgs, "timestamp ASC");
      // moveToFirst is false on an empty result, so a station without stored days ends with an
      // empty array.
      if (dayCursor.moveToFirst()) {
         do {
            dayList.add(new ForecastDay(dayCursor));
         } while (dayCursor.moveToNext());
      }
      dayCursor.close();
      this.days = dayList.toArray(new ForecastDay[dayList.size()]);
      // Reassigned together so daily remains the same array as days.
      this.daily = this.days;

      final ArrayList<ForecastEntry> hourList = new ArrayList<ForecastEntry>();
      final Cursor hourCursor = resolver.query(HourlyForecastsContract.contentUri, null, "station_id=?", whereArgs, "timestamp ASC");
      if (hourCursor.moveToFirst()) {
         do {
            hourList.add(new ForecastEntry(hourCursor));
         } while (hourCursor.moveToNext());
      }
      hourCursor.close();
      this.hourly = hourList.toArray(new ForecastEntry[hourList.size()]);
   }

   /**
    * Reads Forecast.DailyForecastList.DailyForecast and Forecast.HourlyForecastList.HourlyForecast.
    * A missing list is rethrown unchecked. ForecastDay.readFromJson reads each day; in an hour, a
    * missing int becomes Integer.MAX_VALUE, a missing string "".
    */
   @Override
   public final void parse(final JSONObject jsonObject) {
      try {
         // getJSONObject throws JSONException when a key is missing or not an object, and the
         // catch below rethrows it unchecked.
         final JSONObject forecastObject = jsonObject.getJSONObject("Forecast");

         final JSONArray jDays = forecastObject.getJSONObject("DailyForecastList").getJSONArray("DailyForecast");
         final ForecastDay[] newDays = new ForecastDay[jDays.length()];
         for (int i = 0; i < jDays.length(); i++) {
            final ForecastDay day = new ForecastDay();
            // stationId is set after readFromJson, so whatever readFromJson left there is
            // overwritten with this forecast's station.
            day.readFromJson(jDays.getJSONObject(i));
            day.stationId = this.stationId;
            newDays[i] = day;
         }

         final JSONArray jHours = forecastObject.getJSONObject("HourlyForecastList").getJSONArray("HourlyForecast");
         final ForecastEntry[] newHours = new ForecastEntry[jHours.length()];
         for (int i = 0; i < jHours.length(); i++) {
            final JSONObject jHour = jHours.getJSONObject(i);
            final ForecastEntry entry = new ForecastEntry();
            entry.stationId = this.stationId;
            // optInt also falls back to MAX_VALUE when a value is not numeric, so an hour without
            // dewPoint keeps dewPoint at 2147483647 rather than 0.
            entry.timestamp = jHour.optInt("timestamp", Integer.MAX_VALUE);
            entry.temp = jHour.optInt("temp", Integer.MAX_VALUE);
            entry.dewPoint = jHour.optInt("dewPoint", Integer.MAX_VALUE);
            entry.humidity = jHour.optInt("humidity", Integer.MAX_VALUE);
            entry.windSpeed = jHour.optInt("windSpeed", Integer.MAX_VALUE);
            entry.windDir = jHour.optInt("windDir", Integer.MAX_VALUE);
            entry.precipProb = jHour.optInt("precipProb", Integer.MAX_VALUE);
            entry.precipType = jHour.optInt("precipType", Integer.MAX_VALUE);
            // optBoolean defaults to false, so a missing flag reads as not night.
            entry.isNight = jHour.optBoolean("isNight");
            entry.wxTypeId = jHour.optInt("wxTypeId", Integer.MAX_VALUE);
            entry.icon = jHour.optString("wxTypeIcon");
            entry.description = jHour.optString("wxTypeDescription");
            newHours[i] = entry;
         }

         // The fields are assigned only after both arrays have parsed, so a failure part way
         // through leaves the previous days and hours in place.
         this.days = newDays;
         this.daily = newDays;
         this.hourly = newHours;
      } catch (JSONException e) {
         // Wrapped because parse does not declare JSONException; the forecast keeps its previous
         // arrays.
         throw new RuntimeException(e);
      }
   }
}
