/*
 * Parses a feed of CurrentConditions elements into a list sorted by issue time, stores it through
 * a ContentResolver and reads it back. parse turns each element's attributes into a
 * CurrentCondition, setting unreadable numbers to Integer.MAX_VALUE as the missing marker that
 * CurrentsActivity checks. applyTo replaces the station's archive rows with the observations from
 * the last day, then inserts a header row of station ID and expiry; restoreFrom reads that header
 * and rebuilds the list from the archive rows in issue_time_local order. stationId and expiresAt
 * are inherited fields.
 */
package com.dalnetec.currents;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dalnetec.DCIApplication;
import com.dalnetec.location.StationResponseHandler;
import com.dalnetec.response.XmlResponseHandler;
import com.dalnetec.weather.CurrentsArchiveColumns;
import com.dalnetec.weather.CurrentsArchiveRecordContract;

import java.io.IOException;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CurrentsCache extends StationResponseHandler implements XmlResponseHandler {
  /**
   * Pattern with a numeric zone offset such as -0500; it parses issueTimeLocal from the feed and
   * also writes and reads issue_time_local in the archive, so stored text parses back to the same
   * instant.
   */
  private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
  
  /* Parse String into float; if it is empty or an Exception is thrown, default to Integer.MAX_VALUE
   */
  private static float parseFloatOrDefault(String text) {
    // Integer.MAX_VALUE rounds to 2147483648f as a float, which narrows back to Integer.MAX_VALUE
    // when the activity calls intValue. Null, empty or unreadable text such as "n/a" gives this
    // default, while "29.92" gives 29.92f.
    float result = Integer.MAX_VALUE;
    if (!TextUtils.isEmpty(text)) {
      try {
        result = Float.parseFloat(text);
      } catch (Exception e) {
        // Do nothing
      }
    }
    return result;
  }
  
  /* Parse String into int; if it is empty or an Exception is thrown, default to Integer.MAX_VALUE
   */
  private static int parseIntOrDefault(String text) {
    // "72" gives 72, while null, empty, "72.5" or "abc" give Integer.MAX_VALUE.
    int result = Integer.MAX_VALUE;
    if (!TextUtils.isEmpty(text)) {
      try {
        result = Integer.parseInt(text);
      } catch (Exception e) {
        // Do nothing
      }
    }
    return result;
  }
  
  /**
   * Raw list of CurrentCondition; null until parse runs or restoreFrom finds archive rows.
   */
  public List conditions;

  @Override
  public final ContentValues toContentValues() {
    ContentValues values = new ContentValues();
    values.put("station_id", stationId);
    values.put("expires", expiresAt);
    return values;
  }

  @Override
  public final void applyTo(ContentResolver resolver) {
    String[] whereArgs = { stationId };
    // Deleting the station's old rows first means applying the same cache twice leaves one copy of
    // each kept observation.
    resolver.delete(CurrentsArchiveRecordContract.contentUri,
                    "station_id=?",
                    whereArgs);
    // Cutoff is now minus 24 hours; an observation issued exactly at the cutoff is still kept,
    // since compareTo then returns 0.
    Date maxHistory = new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS); //save max of one day

    for (CurrentCondition condition : (List<CurrentCondition>)conditions) {
      // Every condition is stamped with the station, including ones too old to store.
      condition.stationId = stationId;
      if (condition.issueDate.compareTo(maxHistory) >= 0) {
        // Archive rows go through the application's resolver, while the delete and the header
        // insert use the resolver passed in.
        ContentResolver appResolver = DCIApplication.getResolver();
        ContentValues values = new ContentValues();
        values.put("station_id", condition.stationId);
        values.put("apparent_temp", condition.apparentTemp);
        values.put("dewpoint", condition.dewPoint);
        values.put("humidity", condition.humidity);
        values.put("is_night", condition.isNight);
        values.put("issue_time", condition.issueTime);
        StringBuffer issueTimeLocal = new StringBuffer();
        // issueDate is formatted again with DATE_FORMAT so restoreFrom can parse it back; the
        // FieldPosition only reports where the date field falls and does not limit the output.
        DATE_FORMAT.format(condition.issueDate, issueTimeLocal, new FieldPosition(DateFormat.DATE_FIELD));
        values.put("issue_time_local", issueTimeLocal.toString());
        values.put("latitude", condition.latitude);
        values.put("longitude", condition.longitude);
        values.put("pressure", condition.pressure);
        values.put("pressure_change", condition.pressureChange);
        values.put("receive_time", condition.receiveTime);
        values.put("receive_time_local", condition.receiveTimeLocal);
        values.put("reporting_station", condition.reportingStation);
        values.put("temperature", condition.temperature);
        values.put("visibility", condition.visibility);
        values.put("wind_direction", condition.windDirection);
        values.put("wind_speed", condition.windSpeed);
        values.put("weather_type_description", condition.weatherTypeDescription);
        values.put("weather_type_icon", condition.weatherTypeIcon);
        values.put("weather_type_id", condition.weatherTypeId);
        appResolver.insert(CurrentsArchiveRecordContract.contentUri, values);
      }
    }
    // The header row is inserted after all archive rows.
    resolver.insert(CurrentsArchiveColumns.currentsArchiveUri, this.toContentValues());
  }

  @Override
  public final void restoreFrom(ContentResolver resolver, Cursor cursor) {
    // Only the first header row is read; an empty cursor leaves this cache unchanged.
    if (cursor.moveToFirst()) {
      this.stationId = cursor.getString(cursor.getColumnIndex("station_id"));
      this.expiresAt = cursor.getLong(cursor.getColumnIndex("expires"));

      String[] whereArgs = { stationId };
      // Rows come back in ascending issue_time_local text order, which sets the order of the
      // sparkline series.
      Cursor archiveCursor = resolver.query(CurrentsArchiveRecordContract.contentUri, null, "station_id=?",
                                      whereArgs, "issue_time_local ASC");

      // With no archive rows, conditions keeps its previous value.
      if (archiveCursor.moveToFirst()) {
        conditions = new ArrayList<CurrentCondition>();

        do {
          CurrentCondition condition = new CurrentCondition();
          condition.stationId = archiveCursor.getString(archiveCursor.getColumnIndex("station_id"));
          condition.temperature = archiveCursor.getInt(archiveCursor.getColumnIndex("temperature"));
          condition.apparentTemp = archiveCursor.getInt(archiveCursor.getColumnIndex("apparent_temp"));
          condition.dewPoint = archiveCursor.getInt(archiveCursor.getColumnIndex("dewpoint"));
          condition.isNight = archiveCursor.getInt(archiveCursor.getColumnIndex("is_night"));
          condition.humidity = archiveCursor.getInt(archiveCursor.getColumnIndex("humidity"));
          condition.visibility = archiveCursor.getString(archiveCursor.getColumnIndex("visibility"));
          condition.pressure = archiveCursor.getFloat(archiveCursor.getColumnIndex("pressure"));
          condition.pressureChange = archiveCursor.getString(archiveCursor.getColumnIndex("pressure_change"));
          condition.issueTime = archiveCursor.getString(archiveCursor.getColumnIndex("issue_time"));
          try {
            // On a ParseException the stack trace is printed and issueDate stays null, but the row
            // is still added.
            condition.issueDate = DATE_FORMAT.parse(archiveCursor.getString(archiveCursor.getColumnIndex("issue_time_local")));
          } catch (ParseException e) {
            e.printStackTrace();
          }
          condition.receiveTime = archiveCursor.getString(archiveCursor.getColumnIndex("receive_time"));
          condition.receiveTimeLocal = archiveCursor.getString(archiveCursor.getColumnIndex("receive_time_local"));
          condition.reportingStation = archiveCursor.getString(archiveCursor.getColumnIndex("reporting_station"));
          condition.weatherTypeId = archiveCursor.getInt(archiveCursor.getColumnIndex("weather_type_id"));
          condition.weatherTypeIcon = archiveCursor.getString(archiveCursor.getColumnIndex("weather_type_icon"));
          condition.weatherTypeDescription = archiveCursor.getString(archiveCursor.getColumnIndex("weather_type_description"));
          condition.windSpeed = archiveCursor.getInt(archiveCursor.getColumnIndex("wind_speed"));
          condition.windDirection = archiveCursor.getString(archiveCursor.getColumnIndex("wind_direction"));
          condition.latitude = archiveCursor.getString(archiveCursor.getColumnIndex("latitude"));
          condition.longitude = archiveCursor.getString(archiveCursor.getColumnIndex("longitude"));
          conditions.add(condition);
        } while (archiveCursor.moveToNext());
      }

      // Only the archive cursor is closed here; the header cursor is left to the caller.
      archiveCursor.close();
    }
  }

  @Override
  public final void parse(XmlPullParser parser) {
    try {
      // Walks every pull event until END_DOCUMENT; only CurrentConditions start tags produce a
      // condition, and all other events are skipped.
      int type = parser.getEventType();
      // An existing list is appended to rather than replaced, so parsing twice into one cache
      // keeps both sets.
      if (conditions == null) {
        conditions = new ArrayList<CurrentCondition>();
      }

      while (type != XmlPullParser.END_DOCUMENT) {

        if ((type == XmlPullParser.START_TAG)
                && parser.getName().equals("CurrentConditions")) {
          CurrentCondition condition = new CurrentCondition();
          // Numeric attributes that are absent or unreadable become Integer.MAX_VALUE; string
          // attributes stay null when absent.
          condition.temperature = parseIntOrDefault(parser.getAttributeValue(null, "temp"));
          condition.apparentTemp = parseIntOrDefault(parser.getAttributeValue(null, "apparentTemp"));
          condition.dewPoint = parseIntOrDefault(parser.getAttributeValue(null, "dewPoint"));
          condition.isNight = parseIntOrDefault(parser.getAttributeValue(null, "isNight"));
          condition.humidity = parseIntOrDefault(parser.getAttributeValue(null, "humidity"));
          condition.visibility = parser.getAttributeValue(null, "visibility");
          condition.pressure = parseFloatOrDefault(parser.getAttributeValue(null, "pressure"));
          condition.pressureChange = parser.getAttributeValue(null, "pressureChange");
          condition.issueTime = parser.getAttributeValue(null, "issueTime");
          // A ParseException here ends the whole walk: later elements are dropped and the sort
          // below is skipped, leaving the conditions read so far unsorted.
          condition.issueDate = DATE_FORMAT.parse(parser.getAttributeValue(null, "issueTimeLocal"));
          condition.receiveTime = parser.getAttributeValue(null, "receiveTime");
          condition.receiveTimeLocal = parser.getAttributeValue(null, "receiveTimeLocal");
          condition.reportingStation = parser.getAttributeValue(null, "reportingStation");
          condition.weatherTypeId = parseIntOrDefault(parser.getAttributeValue(null, "wxTypeId"));
          condition.weatherTypeIcon = parser.getAttributeValue(null, "wxTypeIcon");
          condition.weatherTypeDescription = parser.getAttributeValue(null, "wxTypeDescription");
          condition.windSpeed = parseIntOrDefault(parser.getAttributeValue(null, "windSpeed"));
          condition.windDirection = parser.getAttributeValue(null, "windDir");
          condition.latitude = parser.getAttributeValue(null, "lat");
          condition.longitude = parser.getAttributeValue(null, "lon");
          conditions.add(condition);
        }
        type = parser.next();
      }

      // Sorts oldest first through CurrentCondition.compareTo on issueDate.
      Collections.sort(conditions);
    } catch (XmlPullParserException e) {
      // Pull-parser, date and IO errors are only printed; conditions keeps whatever was added
      // before the failure.
      e.printStackTrace();
    } catch (ParseException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

}
