/*
 * Holds one day of forecast data for display, filled either from a database row through the Cursor
 * constructor or from a JSON object through readFromJson, while the no-argument constructor leaves
 * only placeholder values. readFromJson stores Integer.MAX_VALUE for any missing integer key, and
 * describeUvIndex and describeAirQuality treat that value as "no forecast" and return "-". The
 * Cursor constructor copies columns as they are, so it never produces that marker. Both
 * constructors set isValid to false and fill the three local-time strings with placeholders that
 * only readFromJson replaces.
 */
package com.dalnetec.forecast;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalnetec.mycast.full.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ForecastDay {
	JSONObject jsonObject = null;

	private final boolean isValid;
	int timestamp;

	int uvIndex;

	int windSpeedMax;
	private String timestampLocal;

	int airQuality = 0;

	int sunrise, sunset;
	private String sunriseLocal, sunsetLocal;
	int daytimeHigh = 0;
	/**
	 * The "... error" strings show through only when neither the Cursor constructor nor
	 * readFromJson sets the field. readFromJson replaces each with an empty string rather than the
	 * placeholder when its key is missing, because optString without a fallback returns "".
	 */
	String daytimeWxIcon = "daytimeWxIcon error";
	String daytimeWxDescription = "daytimeWxDescription error";
	int daytimePrecipProb = 0;
	int daytimeWindspeedMin = 0;
	int daytimeWindspeedMax = 0;
	int daytimeWindDirectionMin = 0;
	int daytimeWindDirectionMax = 0;
	int daytimeWxType = 0;
	String daytimeTextDescription = "daytimeText_description error";
	String daytimeTextDetails = "description_details error";
	int overnightLow = 0;
	int overnightWxType = 0;
	String overnightWxIcon = "overnightWxIcon error";
	String overnightWxDescription = "overnightWxDescription error";
	int overnightPrecipProb = 0;
	int overnightWindspeedMin = 0;
	int overnightWindspeedMax = 0;
	int overnightWindDirectionMin = 0;
	int overnightWindDirectionMax = 0;
	String overnightTextDescription = "overnightText_description error";
	String overnightTextDetails = "";
	String airQualFcst = "jAirQualFcst error";
	String daytimeText = "jDaytimeText error";
	String overnightText = "jOvernightText error";
	/**
	 * tempRange keeps the text form while tempRangeMin and tempRangeMax hold the numbers.
	 * readFromJson fills all three, but the Cursor constructor fills only the two numbers.
	 */
	String tempRange = "jTempRange error";
	int tempRangeMin;
	int tempRangeMax;
	String uvForecast = "jUvFcst error";
	int precipType = 0;
	int precipProb = 0;
	String stationId;
	JSONObject fallbackJson = null;


	/**
	 * Integers stay at 0 here, including uvIndex and airQuality. describeUvIndex on such an object
	 * therefore gives "0" plus the first label rather than "-", since only Integer.MAX_VALUE
	 * counts as missing.
	 */
	public ForecastDay() {
		isValid = false;
		sunriseLocal = "sunriseLocal error";
		sunsetLocal = "sunsetLocal error";
		timestampLocal = "timestampLocal error";
	}


	public int getDaytimeHigh() {
		return daytimeHigh;
	}

	public String getDaytimeWxDescription() {
		return daytimeWxDescription;
	}

	public int getDaytimePrecipProb() {
		return daytimePrecipProb;
	}

	/**
	 * Reads the row at the cursor's current position, so the caller must have moved the cursor
	 * onto a row first, and each column is looked up by name. Text fields not read here
	 * (daytimeText, overnightText, tempRange, airQualFcst, uvForecast) and the local-time strings
	 * keep their placeholders.
	 */
	public ForecastDay(Cursor cursor) {
		isValid = false;
		sunriseLocal = "sunriseLocal error";
		sunsetLocal = "sunsetLocal error";
		timestampLocal = "timestampLocal error";
		
		stationId = cursor.getString(cursor.getColumnIndex("station_id"));
		timestamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
		windSpeedMax = cursor.getInt(cursor.getColumnIndex("wind_speed_max"));
		precipType = cursor.getInt(cursor.getColumnIndex("precip_type"));
		precipProb = cursor.getInt(cursor.getColumnIndex("precip_prob"));
		
		daytimeHigh = cursor.getInt(cursor.getColumnIndex("daytime_high"));
		daytimeWxType = cursor.getInt(cursor.getColumnIndex("daytime_wx_type"));
		daytimeWxIcon = cursor.getString(cursor.getColumnIndex("daytime_wx_icon"));
		daytimeWxDescription = cursor.getString(cursor.getColumnIndex("daytime_wx_description"));		
		
		overnightLow = cursor.getInt(cursor.getColumnIndex("overnight_low"));
		overnightWxType = cursor.getInt(cursor.getColumnIndex("overnight_wx_type"));
		overnightWxIcon = cursor.getString(cursor.getColumnIndex("overnight_wx_icon"));
		overnightWxDescription = cursor.getString(cursor.getColumnIndex("overnight_wx_description"));
		
		sunrise = cursor.getInt(cursor.getColumnIndex("sunrise"));
		sunset = cursor.getInt(cursor.getColumnIndex("sunset"));
		
		daytimeTextDescription = cursor.getString(cursor.getColumnIndex("daytime_text_description"));
		daytimeTextDetails = cursor.getString(cursor.getColumnIndex("daytime_text_details"));
		overnightTextDescription = cursor.getString(cursor.getColumnIndex("overnight_text_description"));
		overnightTextDetails = cursor.getString(cursor.getColumnIndex("overnight_text_details"));
		
		tempRangeMin = cursor.getInt(cursor.getColumnIndex("temp_range_min"));
		tempRangeMax = cursor.getInt(cursor.getColumnIndex("temp_range_max"));
		uvIndex = cursor.getInt(cursor.getColumnIndex("uv_index"));
		airQuality = cursor.getInt(cursor.getColumnIndex("air_quality"));
		
		daytimePrecipProb = cursor.getInt(cursor.getColumnIndex("daytime_precip_prob"));
		daytimeWindspeedMin = cursor.getInt(cursor.getColumnIndex("daytime_windspeed_min"));
		daytimeWindspeedMax = cursor.getInt(cursor.getColumnIndex("daytime_windspeed_max"));
		daytimeWindDirectionMin = cursor.getInt(cursor.getColumnIndex("daytime_wind_direction_min"));
		daytimeWindDirectionMax = cursor.getInt(cursor.getColumnIndex("daytime_wind_direction_mx"));
		overnightPrecipProb = cursor.getInt(cursor.getColumnIndex("overnight_precip_prob"));
		overnightWindspeedMin = cursor.getInt(cursor.getColumnIndex("overnight_windspeed_min"));
		overnightWindspeedMax = cursor.getInt(cursor.getColumnIndex("overnight_windspeed_max"));
		overnightWindDirectionMin = cursor.getInt(cursor.getColumnIndex("overnight_wind_direction_min"));
		overnightWindDirectionMax = cursor.getInt(cursor.getColumnIndex("overnight_wind_direction_mx"));
	}

	/**
	 * Rounds to the nearest multiple of ten by dividing by 10.0f, rounding with Math.round and
	 * scaling back. For example 47 gives 4.7, then 5, then 50. Halves round upward, so 45 gives 50
	 * while -45 gives -4.5, then -4, then -40.
	 */
	public static int roundToTen(int input) {
		return Math.round(input/10.0f) * 10;
	}

	/**
	 * Convert the UV Index integer to a human-readable string representation,
	 * with a textual description of the intensity.
	 * 
	 * @param activity
	 *            Used to load the UV index descriptions.
	 * @return If a description of the UV Index intensity is available, the
	 *         String will be the number followed by its description in
	 *         parentheses. Otherwise, just a numeric value will be provided.
	 *         If no UV index forecast has been provided by the feed, then the
	 *         String "-" will be returned.
	 */
	public String describeUvIndex(Activity activity) {
		String result;
		// Integer.MAX_VALUE is the marker readFromJson stores when the uvIndex key is absent.
		if (uvIndex == Integer.MAX_VALUE) {
			result = "-";
		} else {
			StringBuilder sb = new StringBuilder(String.valueOf(uvIndex));
			String[] descriptions = activity.getResources().getStringArray(R.array.uv_labels);
			// The index doubles as the position in the uv_labels array. A negative value, or one
			// past the array's end such as 12 with a shorter array, keeps only the number.
			if ((uvIndex >= 0) && (uvIndex < descriptions.length)) {
				sb.append(" (").append(descriptions[uvIndex]).append(")");
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Convert the Air Quality integer to a human-readable string representation,
	 * with a textual description of the condition represented.
	 * 
	 * @param activity
	 *            Used to load the Air Quality descriptions.
	 * @return If a description of the Air Quality condition is available, the
	 *         String will be the number followed by its description in
	 *         parentheses. Otherwise, just a numeric value will be provided.
	 *         If no Air Quality forecast has been provided by the feed, then
	 *         the String "-" will be returned.
	 */
	public String describeAirQuality(Activity activity) {
		String result;
		// Same marker as for the UV index; readFromJson stores it when the airQuality key is
		// missing.
		if (airQuality == Integer.MAX_VALUE) {
			result = "-";
		} else {
			StringBuilder sb = new StringBuilder(String.valueOf(airQuality));
			String[] descriptions = activity.getResources().getStringArray(R.array.air_quality_labels);
			// Same bounds rule against air_quality_labels: an airQuality of 2 yields "2 (" plus
			// the third label plus ")" when the array has at least three entries.
			if ((airQuality >= 0) && (airQuality < descriptions.length)) {
				sb.append(" (").append(descriptions[airQuality]).append(")");
			}
			result = sb.toString();
		}
		return result;
	}
	
	/**
	 * A null argument leaves the object unchanged. Otherwise each integer key missing from jDay
	 * becomes Integer.MAX_VALUE and each missing string key becomes "", overwriting whatever a
	 * constructor set. The keys mix capitalised names such as DaytimeText with lower-case ones,
	 * and each must match exactly.
	 */
	public void readFromJson(JSONObject jDay) {
		if (jDay != null) {
			this.timestamp = jDay.optInt("timestamp", Integer.MAX_VALUE);
			this.timestampLocal = jDay.optString("timestampLocal");
			this.windSpeedMax = jDay.optInt("windSpeedMax", Integer.MAX_VALUE);
			this.precipProb = jDay.optInt("precipProb", Integer.MAX_VALUE);
			this.daytimeText = jDay.optString("DaytimeText");
			this.daytimeWxType = jDay.optInt("daytimeWxType", Integer.MAX_VALUE);
			this.overnightText = jDay.optString("OvernightText");
			this.tempRange = jDay.optString("TempRange");
			this.airQualFcst = jDay.optString("AirQualFcst");
			this.uvForecast = jDay.optString("UvFcst");
			this.sunrise = jDay.optInt("sunrise", Integer.MAX_VALUE);
			this.sunset = jDay.optInt("sunset", Integer.MAX_VALUE);
			this.overnightWxType = jDay.optInt("overnightWxType", Integer.MAX_VALUE);
			this.precipType = jDay.optInt("precipType", Integer.MAX_VALUE);
			
			this.sunriseLocal = jDay.optString("sunriseLocal");
			this.sunsetLocal = jDay.optString("sunsetLocal");

			this.daytimeWxDescription = jDay.optString("daytimeWxDescription");
			this.daytimeWxIcon = jDay.optString("daytimeWxIcon");
			this.daytimeHigh = jDay.optInt("daytimeHigh", Integer.MAX_VALUE);
			
			
			this.overnightWxDescription = jDay.optString("overnightWxDescription");
			this.overnightWxIcon = jDay.optString("overnightWxIcon");
			this.overnightLow = jDay.optInt("overnightLow", Integer.MAX_VALUE);
			this.uvIndex = jDay.optInt("uvIndex", Integer.MAX_VALUE);
			this.airQuality = jDay.optInt("airQuality", Integer.MAX_VALUE);
			this.tempRangeMin = jDay.optInt("tempRangeMin", Integer.MAX_VALUE);
			this.tempRangeMax = jDay.optInt("tempRangeMax", Integer.MAX_VALUE);
			this.daytimeTextDescription = jDay.optString("daytimeTextDescription");
			this.daytimeTextDetails = jDay.optString("daytimeTextDetails");
			this.overnightTextDescription = jDay.optString("overnightTextDescription");
			this.overnightTextDetails = jDay.optString("overnightTextDetails");
			
			
			this.daytimePrecipProb = jDay.optInt("daytimePrecipProb", Integer.MAX_VALUE);
			// Each wind range is read as text and parsed into its own object holding min and max.
			// A missing or empty key skips parsing, and the two fields then keep their earlier
			// values rather than taking Integer.MAX_VALUE.
			JSONObject range = null;
			try {
				String rangeJson = jDay.optString("DaytimeWindDirRange");
				if (!TextUtils.isEmpty(rangeJson)) {
					range = new JSONObject(rangeJson);
				}
				if (range != null) {
					this.daytimeWindDirectionMin = range.optInt("min", Integer.MAX_VALUE);
					this.daytimeWindDirectionMax = range.optInt("max", Integer.MAX_VALUE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Cleared so that an empty key in the next range cannot reuse the object parsed for
			// the previous range and copy its min and max.
			range = null;
			try {
				String rangeJson = jDay.optString("DaytimeWindSpeedRange");
				if (!TextUtils.isEmpty(rangeJson)) {
					range = new JSONObject(rangeJson);
				}
				if (range != null) {
					this.daytimeWindspeedMin = range.optInt("min", Integer.MAX_VALUE);
					this.daytimeWindspeedMax = range.optInt("max", Integer.MAX_VALUE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			range = null;
			try {
				String rangeJson = jDay.optString("OvernightWindDirRange");
				if (!TextUtils.isEmpty(rangeJson)) {
					range = new JSONObject(rangeJson);
				}
				if (range != null) {
					this.overnightWindDirectionMin = range.optInt("min", Integer.MAX_VALUE);
					this.overnightWindDirectionMax = range.optInt("max", Integer.MAX_VALUE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			range = null;
			try {
				String rangeJson = jDay.optString("OvernightWindSpeedRange");
				if (!TextUtils.isEmpty(rangeJson)) {
					range = new JSONObject(rangeJson);
				}
				if (range != null) {
					this.overnightWindspeedMin = range.optInt("min", Integer.MAX_VALUE);
					this.overnightWindspeedMax = range.optInt("max", Integer.MAX_VALUE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			this.overnightPrecipProb = jDay.optInt("overnightPrecipProb", Integer.MAX_VALUE);
		}
	}

	/**
	 * After readFromJson this is Integer.MAX_VALUE when the parsed range lacks max, and the
	 * earlier value when the range text was absent or malformed. The other wind getters below
	 * follow the same rule.
	 */
	public int getDaytimeWindDirectionMax() {
		return daytimeWindDirectionMax;
	}

	public int getDaytimeWindDirectionMin() {
		return daytimeWindDirectionMin;
	}

	public int getDaytimeWindspeedMax() {
		return daytimeWindspeedMax;
	}

	public int getDaytimeWindspeedMin() {
		return daytimeWindspeedMin;
	}

	public int getDaytimeWxType() {
		return daytimeWxType;
	}

	public int getOvernightLow() {
		return overnightLow;
	}

	public int getOvernightPrecipProb() {
		return overnightPrecipProb;
	}

	public int getOvernightWindDirectionMax() {
		return overnightWindDirectionMax;
	}

	public int getOvernightWindDirectionMin() {
		return overnightWindDirectionMin;
	}

	public int getOvernightWindspeedMax() {
		return overnightWindspeedMax;
	}

	public int getOvernightWindspeedMin() {
		return overnightWindspeedMin;
	}

	public int getOvernightWxType() {
		return overnightWxType;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public String getOvernightWxDescription() {
		return overnightWxDescription;
	}

	public String getDaytimeTextDetails() {
		return daytimeTextDetails;
	}

	public String getOvernightTextDetails() {
		return overnightTextDetails;
	}
}
