/*
 * Holds one station's current weather observation and converts it between a JSON response, a flat
 * set of content values and a stored cursor row. parse fills the fields from the CurrentConditions
 * object. toContentValues and restoreFrom use the same column names, so the row applyTo inserts
 * can be read back. The getters expose raw values, unit-formatted temperature text, the issue time
 * as a Time, and a weather-type code adjusted for night. The station id and expiry come from
 * StationResponseHandler.
 */
package com.dalnetec.currents;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.format.Time;

import com.dalnetec.location.StationResponseHandler;
import com.dalnetec.response.JsonResponseHandler;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.CurrentsContract;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentConditions extends StationResponseHandler implements JsonResponseHandler {

    /**
     * After parse, numeric fields hold Integer.MAX_VALUE when the response omitted them; before
     * any parse or restore they hold zero.
     */
    private int apparentTemp;
    private int dewPoint;
    private boolean night = false;
    private int humidity;
    private long issuedTime;
    private long receivedTime;
    private float pressure;
    private float pressureChange;
    private int temp;
    private int visibility;
    private int windDirection = 0;
    private int windSpeed = 0;
    private String wxDescription = "";
    private int wxType = 0;

    @Override
    public final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("station_id", this.stationId);
        contentValues.put("temp", this.temp);
        contentValues.put("apparent_temp", this.apparentTemp);
        contentValues.put("dewpoint", this.dewPoint);
        // The boolean is stored in a column that restoreFrom reads back as an integer, treating
        // any nonzero value as night.
        contentValues.put("night", this.night);
        contentValues.put("humidity", this.humidity);
        contentValues.put("visibility", this.visibility);
        contentValues.put("pressure", this.pressure);
        contentValues.put("pressure_change", this.pressureChange);
        // issued and received are stored as longs and read back with getLong, so they keep their
        // full range.
        contentValues.put("issued", this.issuedTime);
        contentValues.put("received", this.receivedTime);
        contentValues.put("wxtype", this.wxType);
        contentValues.put("wxdescription", this.wxDescription);
        contentValues.put("wind_speed", this.windSpeed);
        contentValues.put("wind_direction", this.windDirection);
        contentValues.put("expires", this.expiresAt);
        return contentValues;
    }

    @Override
    public final void applyTo(ContentResolver contentResolver) {
        contentResolver.insert(CurrentsContract.contentUri, toContentValues());
    }

    /**
     * Reads every column into locals before assigning any field, so if a read throws partway, this
     * object keeps all its previous values. The cursor must already sit on a row that has every
     * column toContentValues writes.
     */
    @Override
    public final void restoreFrom(ContentResolver resolver, Cursor cursor) {

        String fullStationId = cursor.getString(cursor.getColumnIndex("station_id"));
        int temperature = cursor.getInt(cursor.getColumnIndex("temp"));
        int apparentTemp = cursor.getInt(cursor.getColumnIndex("apparent_temp"));
        int dewPoint = cursor.getInt(cursor.getColumnIndex("dewpoint"));

        boolean isNight = cursor.getInt(cursor.getColumnIndex("night")) != 0;
        int humidity = cursor.getInt(cursor.getColumnIndex("humidity"));
        int visibility = cursor.getInt(cursor.getColumnIndex("visibility"));

        float pressure = cursor.getFloat(cursor.getColumnIndex("pressure"));
        float pressureDelta = cursor.getFloat(cursor.getColumnIndex("pressure_change"));

        long issuedTime = cursor.getLong(cursor.getColumnIndex("issued"));
        long receivedTime = cursor.getLong(cursor.getColumnIndex("received"));

        int wxTypeId = cursor.getInt(cursor.getColumnIndex("wxtype"));
        String wxTypeDescription = cursor.getString(cursor.getColumnIndex("wxdescription"));

        int windSpeed = cursor.getInt(cursor.getColumnIndex("wind_speed"));
        int windDirection = cursor.getInt(cursor.getColumnIndex("wind_direction"));

        long expirationDate = cursor.getLong(cursor.getColumnIndex("expires"));

        this.stationId = fullStationId;
        this.temp = temperature;
        this.apparentTemp = apparentTemp;
        this.dewPoint = dewPoint;
        this.night = isNight;
        this.humidity = humidity;
        this.visibility = visibility;
        this.pressure = pressure;
        this.pressureChange = pressureDelta;
        this.issuedTime = issuedTime;
        this.receivedTime = receivedTime;
        this.wxType = wxTypeId;
        this.wxDescription = wxTypeDescription;
        this.windSpeed = windSpeed;
        this.windDirection = windDirection;
        this.expiresAt = expirationDate;
    }

    @Override
    public final void parse(JSONObject jsonObject) {
        try {
            JSONObject conditionsObject = jsonObject.getJSONObject("CurrentConditions");
            // The CurrentConditions object is required; if it is missing, the JSONException is
            // rethrown unchecked before any field changes.
            this.temp = conditionsObject.optInt("temp", Integer.MAX_VALUE);
            this.apparentTemp = conditionsObject.optInt("apparentTemp", Integer.MAX_VALUE);
            this.windSpeed = conditionsObject.optInt("windSpeed", Integer.MAX_VALUE);
            this.dewPoint = conditionsObject.optInt("dewPoint", Integer.MAX_VALUE);
            // isNight defaults to false when absent, so getWxTypeCode treats a response without it
            // as daytime.
            this.night = conditionsObject.optBoolean("isNight");
            this.humidity = conditionsObject.optInt("humidity", Integer.MAX_VALUE);
            this.visibility = conditionsObject.optInt("visibility", Integer.MAX_VALUE);
            // The float cast rounds the Integer.MAX_VALUE marker to 2147483648.
            this.pressure = (float) conditionsObject.optDouble("pressure", Integer.MAX_VALUE);
            this.pressureChange = (float) conditionsObject.optDouble("pressureChange", Integer.MAX_VALUE);
            // The response keys issueTime and windDir differ from the field and column names, so
            // any rename must keep both sides in step.
            this.issuedTime = conditionsObject.optLong("issueTime", Integer.MAX_VALUE);
            this.receivedTime = conditionsObject.optLong("receiveTime", Integer.MAX_VALUE);
            this.wxType = conditionsObject.optInt("wxTypeId", Integer.MAX_VALUE);
            // optString with no fallback yields an empty string for a missing description.
            this.wxDescription = conditionsObject.optString("wxTypeDescription");
            this.windDirection = conditionsObject.optInt("windDir", Integer.MAX_VALUE);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public final int getApparentTemp() {
        return this.apparentTemp;
    }

    public final String getApparentTempText() {
        // Delegates formatting, including the unit, to WeatherUnits; the raw value is passed
        // unchanged, marker included.
        return WeatherUnits.formatTemperatureWithUnit(this.apparentTemp);
    }

    public final String getWxDescription() {
        return this.wxDescription;
    }

    public final int getDewPoint() {
        return this.dewPoint;
    }

    public final String getDewPointText() {
        return WeatherUnits.formatTemperatureWithUnit(this.dewPoint);
    }

    public final int getHumidity() {
        return this.humidity;
    }

    public final boolean isNight() {
        return this.night;
    }

    /**
     * issuedTime is taken as seconds since the epoch and multiplied by 1000L to give the
     * milliseconds Time.set expects, so 1700000000 seconds becomes 1700000000000 milliseconds.
     */
    public final Time getIssuedTime() {
        Time time = new Time();
        time.set(this.issuedTime * 1000L);
        return time;
    }

    public final float getPressure() {
        return this.pressure;
    }

    /**
     * The station these conditions were reported for.
     */
    public final String getReportingStation() {
        return this.stationId;
    }

    public final int getTemp() {
        return this.temp;
    }

    public final String getTempText() {
        return WeatherUnits.formatTemperatureWithUnit(this.temp);
    }

    public final int getWindDirection() {
        return this.windDirection;
    }

    public final int getWindSpeed() {
        return this.windSpeed;
    }

    // Night variants of a weather type are offset by 100.
    public final int getWxTypeCode() {
        // For example, wxType 3 at night gives 103; by day it stays 3. The no-data marker stays.
        return this.night && this.wxType != Integer.MAX_VALUE ? 100 + this.wxType : this.wxType;
    }
}
