/*
 * Builds one forecast sentence from a ForecastDay. It prefers the day's stored text and otherwise
 * assembles the condition, temperature, precipitation and wind through WeatherUnits. The daytime
 * flag takes every field from the same half of the day.
 */
package com.dalnetec.units;

import android.text.TextUtils;

import com.dalnetec.forecast.ForecastDay;

/**
 * Text for the daytime or overnight half of a forecast day in the text display mode.
 */
public final class ForecastTextFormatter {

	private ForecastTextFormatter() {
	}

	/**
	 * The stored text forecast for that half of the day. Without one, the text is built from the
	 * condition, the high or low, the precipitation chance and the wind, e.g. "Partly Cloudy.
	 * High: 72°F. Precip: 20%. Wind: SW 5 - 10 mph".
	 */
	public static String describe(ForecastDay day, boolean daytime) {
		String stored = daytime ? day.getDaytimeTextDetails() : day.getOvernightTextDetails();
		// TextUtils.isEmpty treats an empty stored string the same as null, so both fall through
		// to the built text.
		if (!TextUtils.isEmpty(stored)) {
			return stored;
		}

		StringBuilder text = new StringBuilder();
		int precipProb;
		if (daytime) {
			text.append(day.getDaytimeWxDescription());
			text.append(". High: ").append(WeatherUnits.formatTemperature(day.getDaytimeHigh(), true));
			precipProb = day.getDaytimePrecipProb();
		} else {
			text.append(day.getOvernightWxDescription());
			text.append(". Low: ").append(WeatherUnits.formatTemperature(day.getOvernightLow(), true));
			precipProb = day.getOvernightPrecipProb();
		}

		// As in the daily table, chances under 20% (or not supplied) show as "-".
		text.append(". Precip: ");
		// Values above 100 are also treated as missing. For example, 15 and 120 both print "-",
		// while 45 goes through roundToTen before the % sign is added.
		if (precipProb < 20 || precipProb > 100) {
			text.append("-");
		} else {
			text.append(ForecastDay.roundToTen(precipProb)).append("%");
		}

		// No wind label is appended here, so any label in the wind part comes from
		// formatWindDescription.
		text.append(". ");
		if (daytime) {
			text.append(WeatherUnits.formatWindDescription(day.getDaytimeWindspeedMin(), day.getDaytimeWindspeedMax(),
					day.getDaytimeWindDirectionMin(), day.getDaytimeWindDirectionMax()));
		} else {
			text.append(WeatherUnits.formatWindDescription(day.getOvernightWindspeedMin(), day.getOvernightWindspeedMax(),
					day.getOvernightWindDirectionMin(), day.getOvernightWindDirectionMax()));
		}
		return text.toString();
	}
}
