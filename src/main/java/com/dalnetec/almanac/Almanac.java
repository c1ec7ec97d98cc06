/*
 * Holds almanac values for one station across three days and moves them between three forms: a
 * JSON response, a flat set of content values, and a stored cursor row. parse reads the top-level
 * Almanac object and hands each of its Today, Yesterday and Tomorrow sections to parseDay, which
 * writes into the matching AlmanacDay in place. toContentValues flattens a fixed subset of each
 * day, plus the inherited station id and expiry, into named columns. applyTo inserts that row
 * through the almanac content URI, and restoreFrom reads the same column names back from a cursor.
 */
package com.dalnetec.almanac;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.dalnetec.location.StationResponseHandler;
import com.dalnetec.response.JsonResponseHandler;
import com.dalnetec.weather.AlmanacsContract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The station id and expiry time written to storage are inherited from StationResponseHandler;
 * this class adds the three days and their conversions.
 */
public class Almanac extends StationResponseHandler implements JsonResponseHandler {

    /**
     * Each day object is created once here and then filled in place by parse or restoreFrom, never
     * replaced, so a fresh Almanac starts with every AlmanacDay default.
     */
    public AlmanacDay today = new AlmanacDay();
    private AlmanacDay tomorrow = new AlmanacDay();
    public AlmanacDay yesterday = new AlmanacDay();

    /**
     * Copies known keys from one day's JSON section into the given AlmanacDay, overwriting
     * whatever it held. The optInt, optLong and optDouble calls coerce numeric values, so a
     * highTemp of 71.9 is stored as 71.
     */
    private static String parseDay(JSONObject almanacDayObject, AlmanacDay almanacDay) {
        // Fill one day's values; a missing section leaves the defaults
        if (null != almanacDayObject) {
            logSection(almanacDayObject.toString());

            // Absent keys get the Integer.MAX_VALUE marker, matching the AlmanacDay defaults.
            almanacDay.precipAmount = almanacDayObject.optDouble("precipAmount", Integer.MAX_VALUE);
            almanacDay.highTemp = almanacDayObject.optInt("highTemp", Integer.MAX_VALUE);
            almanacDay.highTempTime = almanacDayObject.optLong("highTempTime", Integer.MAX_VALUE);
            almanacDay.lowTempTime = almanacDayObject.optLong("lowTempTime", Integer.MAX_VALUE);
            almanacDay.lowTemp = almanacDayObject.optInt("lowTemp", Integer.MAX_VALUE);
            almanacDay.normalHigh = almanacDayObject.optInt("normalHigh", Integer.MAX_VALUE);
            almanacDay.normalLow = almanacDayObject.optInt("normalLow", Integer.MAX_VALUE);
            almanacDay.recordHigh = almanacDayObject.optInt("recordHigh", Integer.MAX_VALUE);
            almanacDay.recordLow = almanacDayObject.optInt("recordLow", Integer.MAX_VALUE);
            almanacDay.recordHighYear = almanacDayObject.optInt("recordHighYear", Integer.MAX_VALUE);
            almanacDay.recordLowYear = almanacDayObject.optInt("recordLowYear", Integer.MAX_VALUE);
            almanacDay.receiveTime = almanacDayObject.optInt("receiveTime", Integer.MAX_VALUE);
            // With no fallback, optInt gives 0 when reportDate is absent, so a missing date reads
            // as 0 rather than the marker.
            almanacDay.reportDate = almanacDayObject.optInt("reportDate");
            try {
                // getJSONObject throws when Sun is missing or is not an object. The catch then
                // leaves all four sun fields at their previous values, while the day's other
                // fields are already set.
                JSONObject sunObject = almanacDayObject.getJSONObject("Sun");
                if (null != sunObject) {
                    almanacDay.sunriseTime = sunObject.optLong("riseTime", Integer.MAX_VALUE);
                    almanacDay.sunsetTime = sunObject.optLong("setTime", Integer.MAX_VALUE);
                    // optString without a fallback returns an empty string for an absent key,
                    // which replaces the "-" placeholder the day started with.
                    almanacDay.sunriseTimeLocal = sunObject.optString("riseTimeLocal");
                    almanacDay.sunsetTimeLocal = sunObject.optString("setTimeLocal");
                }
            } catch (JSONException e) {
                logSection("Sun");
            }

        }
        return "";
    }

    private static void logSection(String section) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Almanac:").append(section);
    }

    /**
     * Column names here must match those restoreFrom reads. Only part of each day is written:
     * yesterday's observed highs, lows, times and precipitation; today's normals and records; and
     * for tomorrow just the report, receive and sun times. The local sunrise and sunset strings
     * are not written, so they do not survive a store and restore.
     */
    @Override
    public final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("station_id", this.stationId);
        contentValues.put("yesterday_high", this.yesterday.highTemp);
        contentValues.put("yesterday_high_time", this.yesterday.highTempTime);
        contentValues.put("yesterday_normal_high", this.yesterday.normalHigh);
        contentValues.put("yesterday_record_high", this.yesterday.recordHigh);
        contentValues.put("yesterday_record_high_year", this.yesterday.recordHighYear);
        contentValues.put("yesterday_low", this.yesterday.lowTemp);
        contentValues.put("yesterday_low_time", this.yesterday.lowTempTime);
        contentValues.put("yesterday_normal_low", this.yesterday.normalLow);
        contentValues.put("yesterday_record_low", this.yesterday.recordLow);
        contentValues.put("yesterday_record_low_year", this.yesterday.recordLowYear);
        contentValues.put("yesterday_precip", this.yesterday.precipAmount);
        contentValues.put("yesterday_reported", this.yesterday.reportDate);
        contentValues.put("yesterday_received", this.yesterday.receiveTime);
        contentValues.put("yesterday_sunrise", this.yesterday.sunriseTime);
        contentValues.put("yesterday_sunset", this.yesterday.sunsetTime);
        contentValues.put("today_normal_high", this.today.normalHigh);
        contentValues.put("today_record_high", this.today.recordHigh);
        contentValues.put("today_record_high_year", this.today.recordHighYear);
        contentValues.put("today_normal_low", this.today.normalLow);
        contentValues.put("today_record_low", this.today.recordLow);
        contentValues.put("today_record_low_year", this.today.recordLowYear);
        contentValues.put("today_reported", this.today.reportDate);
        contentValues.put("today_received", this.today.receiveTime);
        contentValues.put("today_sunrise", this.today.sunriseTime);
        contentValues.put("today_sunset", this.today.sunsetTime);
        contentValues.put("tomorrow_reported", this.tomorrow.reportDate);
        contentValues.put("tomorrow_received", this.tomorrow.receiveTime);
        contentValues.put("tomorrow_sunrise", this.tomorrow.sunriseTime);
        contentValues.put("tomorrow_sunset", this.tomorrow.sunsetTime);
        contentValues.put("expires", this.expiresAt);
        return contentValues;
    }

    @Override
    public final void applyTo(ContentResolver contentResolver) {
        // Each call inserts one new row built from the current field values.
        contentResolver.insert(AlmanacsContract.contentUri, toContentValues());
    }

    /**
     * Expects the cursor to be positioned already on a row that carries every column
     * toContentValues writes. Fields without a column, such as today's high and low or tomorrow's
     * normals, keep whatever values this object held before.
     */
    @Override
    public final void restoreFrom(ContentResolver contentResolver, Cursor cursor) {
        this.stationId = cursor.getString(cursor.getColumnIndex("station_id"));
        this.yesterday.highTemp = cursor.getInt(cursor.getColumnIndex("yesterday_high"));
        this.yesterday.highTempTime = cursor.getInt(cursor.getColumnIndex("yesterday_high_time"));
        this.yesterday.lowTemp = cursor.getInt(cursor.getColumnIndex("yesterday_low"));
        this.yesterday.lowTempTime = cursor.getInt(cursor.getColumnIndex("yesterday_low_time"));
        this.yesterday.recordHigh = cursor.getInt(cursor.getColumnIndex("yesterday_record_high"));
        this.yesterday.recordHighYear = cursor.getInt(cursor.getColumnIndex("yesterday_record_high_year"));
        this.yesterday.recordLow = cursor.getInt(cursor.getColumnIndex("yesterday_record_low"));
        this.yesterday.recordLowYear = cursor.getInt(cursor.getColumnIndex("yesterday_record_low_year"));
        this.yesterday.normalHigh = cursor.getInt(cursor.getColumnIndex("yesterday_normal_high"));
        this.yesterday.normalLow = cursor.getInt(cursor.getColumnIndex("yesterday_normal_low"));
        this.yesterday.precipAmount = cursor.getFloat(cursor.getColumnIndex("yesterday_precip"));
        this.yesterday.reportDate = cursor.getInt(cursor.getColumnIndex("yesterday_reported"));
        this.yesterday.receiveTime = cursor.getInt(cursor.getColumnIndex("yesterday_received"));
        this.yesterday.sunriseTime = cursor.getInt(cursor.getColumnIndex("yesterday_sunrise"));
        this.yesterday.sunsetTime = cursor.getInt(cursor.getColumnIndex("yesterday_sunset"));
        this.today.recordHigh = cursor.getInt(cursor.getColumnIndex("today_record_high"));
        this.today.recordHighYear = cursor.getInt(cursor.getColumnIndex("today_record_high_year"));
        this.today.recordLow = cursor.getInt(cursor.getColumnIndex("today_record_low"));
        this.today.recordLowYear = cursor.getInt(cursor.getColumnIndex("today_record_low_year"));
        this.today.normalHigh = cursor.getInt(cursor.getColumnIndex("today_normal_high"));
        this.today.normalLow = cursor.getInt(cursor.getColumnIndex("today_normal_low"));
        this.today.reportDate = cursor.getInt(cursor.getColumnIndex("today_reported"));
        this.today.receiveTime = cursor.getInt(cursor.getColumnIndex("today_received"));
        this.today.sunriseTime = cursor.getInt(cursor.getColumnIndex("today_sunrise"));
        this.today.sunsetTime = cursor.getInt(cursor.getColumnIndex("today_sunset"));
        this.tomorrow.reportDate = cursor.getInt(cursor.getColumnIndex("tomorrow_reported"));
        this.tomorrow.receiveTime = cursor.getInt(cursor.getColumnIndex("tomorrow_received"));
        this.tomorrow.sunriseTime = cursor.getInt(cursor.getColumnIndex("tomorrow_sunrise"));
        this.tomorrow.sunsetTime = cursor.getInt(cursor.getColumnIndex("tomorrow_sunset"));
        this.expiresAt = cursor.getLong(cursor.getColumnIndex("expires"));
    }

    /**
     * The top-level Almanac object is required: without it getJSONObject throws and the
     * JSONException is rethrown unchecked, leaving all three days untouched. Each day section is
     * optional, since optJSONObject yields null for a missing one and parseDay then skips that
     * day.
     */
    @Override
    public final void parse(JSONObject jsonObject) {
        try {
            JSONObject almanacObject = jsonObject.getJSONObject("Almanac");
            JSONObject todayObject = almanacObject.optJSONObject("Today");
            parseDay(todayObject, this.today);
            JSONObject yesterdayObject = almanacObject.optJSONObject("Yesterday");
            parseDay(yesterdayObject, this.yesterday);
            JSONObject tomorrowObject = almanacObject.optJSONObject("Tomorrow");
            parseDay(tomorrowObject, this.tomorrow);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
