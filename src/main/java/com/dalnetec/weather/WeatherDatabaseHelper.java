/*
 * Creates and versions the SQLite file weather.db that stores the weather provider's data.
 * onCreate builds eleven tables. Five header tables (currents, currents archive, almanacs,
 * forecasts, graphs) are keyed by a station id that replaces on conflict, and severe is keyed the
 * same way by a location id. The child tables (archive records, hourly and daily forecasts, graph
 * data, alerts) give each row its own _id and carry a station or location id. SQLiteOpenHelper
 * calls onCreate when the file is new and onUpgrade when the stored version is lower than the one
 * passed to super; onUpgrade drops everything and rebuilds.
 */
package com.dalnetec.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class WeatherDatabaseHelper extends SQLiteOpenHelper
{

    WeatherDatabaseHelper(Context context)
    {
        // Version 3: raising this number makes SQLiteOpenHelper run onUpgrade on existing
        // databases, which discards all stored weather data. Opening a file stored with a higher
        // version throws from the default onDowngrade.
        super(context, "weather.db", null, 3);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        // PRIMARY KEY ON CONFLICT REPLACE keeps one row per station: inserting a row for a station
        // id that already exists deletes the old row instead of failing.
        db.execSQL("CREATE TABLE currents_archive (station_id TEXT PRIMARY KEY ON CONFLICT REPLACE,expires INTEGER);");
        // Unlike the currents table, times and coordinates here are TEXT, and rows share a station
        // id under their own _id, so one station can have many archive records.
        db.execSQL("CREATE TABLE currents_archive_record (_id INTEGER PRIMARY KEY,station_id TEXT,apparent_temp INTEGER,dewpoint INTEGER,humidity INTEGER,is_night INTEGER,issue_time TEXT,issue_time_local TEXT,latitude TEXT,longitude TEXT,pressure REAL,pressure_change TEXT,receive_time TEXT,receive_time_local TEXT,reporting_station Text,temperature INTEGER,visibility TEXT,wind_direction TEXT,wind_speed INTEGER,weather_type_description TEXT,weather_type_icon TEXT,weather_type_id INTEGER);");
        db.execSQL("CREATE TABLE currents (station_id TEXT PRIMARY KEY ON CONFLICT REPLACE,temp INTEGER,apparent_temp INTEGER,dewpoint INTEGER,night INTEGER,humidity INTEGER,visibility INTEGER,pressure REAL,pressure_change REAL,wind_speed INTEGER,wind_direction INTEGER,wxtype INTEGER,wxdescription TEXT,issued INTEGER,received INTEGER,expires INTEGER );");
        db.execSQL("CREATE TABLE almanacs (station_id TEXT PRIMARY KEY ON CONFLICT REPLACE,yesterday_high INTEGER,yesterday_high_time INTEGER,yesterday_normal_high INTEGER,yesterday_record_high INTEGER,yesterday_record_high_year INTEGER,yesterday_low INTEGER,yesterday_low_time INTEGER,yesterday_normal_low INTEGER,yesterday_record_low INTEGER,yesterday_record_low_year INTEGER,yesterday_precip REAL,yesterday_reported INTEGER,yesterday_received INTEGER,yesterday_sunrise INTEGER,yesterday_sunset INTEGER,today_normal_high INTEGER,today_record_high INTEGER,today_record_high_year INTEGER,today_normal_low INTEGER,today_record_low INTEGER,today_record_low_year INTEGER,today_reported INTEGER,today_received INTEGER,today_sunrise INTEGER,today_sunset INTEGER,tomorrow_reported INTEGER,tomorrow_received INTEGER,tomorrow_sunrise INTEGER,tomorrow_sunset INTEGER,expires INTEGER );");
        db.execSQL("CREATE TABLE forecasts (station_id TEXT PRIMARY KEY ON CONFLICT REPLACE,expires INTEGER);");
        // Many rows per station, told apart only by _id; nothing in the schema stops two rows from
        // sharing a station and timestamp.
        db.execSQL("CREATE TABLE hourly_forecasts (_id INTEGER PRIMARY KEY,station_id TEXT,timestamp INTEGER,temp INTEGER,dewpoint INTEGER,humidity INTEGER,wind_speed INTEGER,wind_dir INTEGER,precip_prob INTEGER,precip_type INTEGER,is_night INTEGER,wx_type_id INTEGER,wx_type_icon TEXT,wx_type_description TEXT);");        
        // The table name comes from DailyForecastsContract, so this DDL, the drop in onUpgrade and
        // the content URI path all change together.
        db.execSQL("CREATE TABLE " + DailyForecastsContract.tableName + " (_id INTEGER PRIMARY KEY,station_id TEXT,timestamp INTEGER,wind_speed_max INTEGER,precip_type INTEGER,precip_prob INTEGER,daytime_high INTEGER,daytime_wx_type INTEGER,daytime_wx_icon TEXT,daytime_wx_description TEXT,overnight_low INTEGER,overnight_wx_type INTEGER,overnight_wx_icon TEXT,overnight_wx_description TEXT,sunrise INTEGER,sunset INTEGER,daytime_text_description TEXT,daytime_text_details TEXT,overnight_text_description TEXT,overnight_text_details TEXT,temp_range_min INTEGER,temp_range_max INTEGER,uv_index REAL,air_quality INTEGER,daytime_precip_prob INTEGER,daytime_windspeed_min INTEGER,daytime_windspeed_max INTEGER,daytime_wind_direction_min INTEGER,daytime_wind_direction_mx INTEGER,overnight_precip_prob INTEGER,overnight_windspeed_min INTEGER,overnight_windspeed_max INTEGER,overnight_wind_direction_min INTEGER,overnight_wind_direction_mx INTEGER);");
        db.execSQL("CREATE TABLE graphs (station_id TEXT PRIMARY KEY ON CONFLICT REPLACE,expires INTEGER);");
        db.execSQL("CREATE TABLE graphdata (_id INTEGER PRIMARY KEY,station_id TEXT,type INTEGER,timestamp INTEGER,value INTEGER);");
        // Keyed by location_id rather than station id, matching the row id that WeatherManager
        // puts in severe URIs; alerts rows below carry the same location_id column.
        db.execSQL("CREATE TABLE severe (location_id INTEGER PRIMARY KEY ON CONFLICT REPLACE,number_of_advisories INTEGER,number_of_others INTEGER,number_of_warnings INTEGER,number_of_watches INTEGER,expires INTEGER);");
        db.execSQL("CREATE TABLE alerts (_id INTEGER PRIMARY KEY,location_id INTEGER,code TEXT,alert_expires INTEGER,issue_time INTEGER,level INTEGER,significance INTEGER,terse_message TEXT,time_zone TEXT,type INTEGER,alert_id INTEGER,alert_sub_id INTEGER,expires INTEGER);");
    }

    /**
     * oldVersion is only logged: every upgrade drops all eleven tables (IF EXISTS tolerates tables
     * an older schema lacked) and rebuilds them, so nothing is migrated. A new table must be
     * dropped here as well as created in onCreate, otherwise its CREATE TABLE fails because the
     * table still exists.
     */
    @Override   
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w("WeatherProvider", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS currents");
        db.execSQL("DROP TABLE IF EXISTS currents_archive");
        db.execSQL("DROP TABLE IF EXISTS currents_archive_record");
        db.execSQL("DROP TABLE IF EXISTS almanacs");
        db.execSQL("DROP TABLE IF EXISTS forecasts");
        db.execSQL("DROP TABLE IF EXISTS hourly_forecasts");
        db.execSQL("DROP TABLE IF EXISTS " + DailyForecastsContract.tableName);
        db.execSQL("DROP TABLE IF EXISTS graphs");
        db.execSQL("DROP TABLE IF EXISTS graphdata");
        db.execSQL("DROP TABLE IF EXISTS severe");
        db.execSQL("DROP TABLE IF EXISTS alerts");
        onCreate(db);
    }
}
