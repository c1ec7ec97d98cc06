/*
 * Groups independent static helpers behind a private constructor: spherical distance, per-channel
 * colour shading, hour and percent text, a request path built from a SavedLocation's coordinates
 * rounded to half degrees, clearing drawables from a view tree, PNG saving, and lookups from
 * weekday numbers, region names and integer codes to resources or abbreviations. The links between
 * helpers are these: darken and lighten share darkenAmount, buildStationsUrl needs fractionSign
 * and fractionDigit to use the same thresholds, and formatTimeWithMinutes delegates to formatTime.
 * The release and save helpers swallow exceptions. The only state used is the region-name map,
 * which is built on the first stateAbbreviation call and reused afterwards.
 */
package com.dalnetec.units;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public final class AppUtils {
	private static Map cache = null;
	/**
	 * Null until the first stateAbbreviation call fills it; afterwards it maps upper-case full
	 * names to two-letter codes.
	 */
	private static Map stateAbbreviations = null;

	private AppUtils() {
	}

	private static float toRadians(float deg) {
		// Converts degrees to radians in float arithmetic with a float approximation of pi; 90
		// gives about 1.5707964.
		return 3.1415927f * deg / 180;
	}

	// Great-circle distance in kilometres between two lat/lon points.
	public static float haversineKm(float lat1, float lon1, float lat2, float lon2) {
		// The coordinate differences are converted to radians before being halved below; a
		// difference of 1° becomes about 0.017453.
		float dLat = toRadians(lat2 - lat1);
		float dLon = toRadians(lon2 - lon1);

		// a is sin²(dLat/2) + cos(lat1)·cos(lat2)·sin²(dLon/2), which lies between 0 and 1 for
		// real coordinates.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math
			.sin(dLon / 2)
			* Math.sin(dLon / 2);
		// c is the central angle in radians; 2·atan2(√a, √(1−a)) equals 2·asin(√a) but stays well
		// behaved near both ends of the range.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// Scales by the mean Earth radius of 6371 km: two points one degree of latitude apart on a
		// meridian give c ≈ 0.017453 and d ≈ 111.2 km.
		float d = (float) (6371 * c);

		return d;
	}

	/**
	 * Subtracts darkenAmount from each channel, so no channel goes below 0: channel 20 becomes 0,
	 * 100 becomes 60, and any channel above 215 becomes 175. Alpha is dropped, because Color.rgb
	 * returns an opaque colour.
	 */
	public static int darken(int color) {
		return Color.rgb(Color.red(color) - darkenAmount(Color.red(color)), 
				Color.green(color) - darkenAmount(Color.green(color)), 
				Color.blue(color) - darkenAmount(Color.blue(color)));

	}

	public static int lighten(int color) {
		// Adds 80 minus darkenAmount to each channel, which keeps every channel within 255: 20
		// becomes 80, 100 becomes 140, and anything from 215 up becomes 255. The result is opaque.
		int offset = 80;

		return Color.rgb(Color.red(color) + (offset - darkenAmount(Color.red(color))), 
				Color.green(color) + (offset - darkenAmount(Color.green(color))), 
				Color.blue(color) + (offset - darkenAmount(Color.blue(color))));

	}

	private static int darkenAmount(int channel) {
		int min = 40;
		int max = 255 - 40;

		// Below 40 the channel itself is returned, so darken reaches 0. Above 215 it returns
		// channel minus 175 (216 gives 41, 255 gives 80). Otherwise it returns 40.
		return channel < min ? channel : channel > max ? channel - max + min : min; 
	}
	
	public static BitmapFactory.Options createBitmapOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inPurgeable lets the system reclaim decoded pixel memory and decode again when needed.
		// With inInputShareable false, the decoder keeps its own copy of the input. inSampleSize 1
		// decodes at full size. These settings only matter once the options are passed to a
		// BitmapFactory decode call.
		options.inPurgeable = true;
		options.inInputShareable = false;
		options.inSampleSize = 1;
		return options;
	}

	private static String fractionDigit(float f) {
		// Rounds a fractional part to the nearest half. Magnitudes from 0.25 (inclusive) to 0.75
		// (exclusive) give "5", smaller ones give "0", and 0.75 or more also give "0" because
		// fractionSign then moves the whole part instead. For example, 0.3 gives "5", −0.5 gives
		// "5" and −0.8 gives "0".
		return (f >= .75F) ? "0" : 
			(f >= .25F) ? "5" : 
				(f > -.25f) ? "0" : 
					(f > -.75F) ? "5" : "0";
	}

	public static String formatHour12(Time time) {
		// Maps hour 0 to "12", 12 to 12, 13–23 to the hour minus 12 and 1–11 unchanged, with no
		// am/pm suffix; 15 gives "3".
		return "" + (time.hour == 0 ? "" + "12" :
			time.hour == 12 ? time.hour : 
				time.hour > 12 ? "" + (time.hour - 12) : "" + time.hour) ;
	}

	public static String formatTime(Time time, boolean twelveHour, boolean noMinutes) {
		String timestr = "" + (time.hour == 0 ? "" + "12" :
			time.hour == 12 ? 12 : 
				time.hour > 12 ? "" + (time.hour - 12) : "" + time.hour);

		// When twelveHour is true, the actual minutes are appended, padded to two digits (7
		// becomes "07"). Otherwise a fixed ":00" is appended unless noMinutes is set. The hour
		// above is in 12-hour form in both branches.
		if (twelveHour) {
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMinimumIntegerDigits(2);

			timestr += ":" + formatter.format(time.minute);
		} else  {
			if (!noMinutes)
				timestr += ":00";
		}

		// Hours 0–11 get " am" and 12–23 get " pm". Hour 15, minute 7 with twelveHour true gives
		// "3:07 pm"; hour 0 with twelveHour false and noMinutes true gives "12 am".
		timestr += time.hour < 12 ? " am" : " pm";
		return timestr;
	}

	private static int fractionSign(float f) {
		// Returns +1 for fractions of 0.75 or more and −1 for −0.75 or less, exactly where
		// fractionDigit returns "0" for a large fraction, so the two thresholds must be kept
		// identical.
		return (f >= .75F) ? 1 : (f <= -.75F) ? -1 : 0;
	}

	public static String buildStationsUrl(SavedLocation location) {
		// The int cast truncates toward zero, so −122.3 gives −122, and the remaining part is
		// handled through the fraction below.
		int latWhole = (int) location.getLatitude();
		int lonWhole = (int) location.getLongitude();
		// Java's % keeps the sign of the dividend, so a negative coordinate yields a fraction in
		// (−1, 0]; −122.3 gives about −0.3.
		float latFraction = location.getLatitude()%1;
		float lonFraction = location.getLongitude()%1;
		// Moves the whole part to the nearer integer for large fractions: latitude 45.8 becomes 46
		// and longitude −122.9 becomes −123.
		latWhole += fractionSign(latFraction);
		lonWhole += fractionSign(lonFraction);

		String latDigit = fractionDigit(latFraction);
		String lonDigit = fractionDigit(lonFraction); 
		// Between -1 and 0 the int part is 0, so a half degree there takes its sign from the
		// fraction: -0.4 gives "-0.5".
		String lat = (latWhole == 0 && latFraction < 0 && latDigit.equals("5") ? "-" : "") + latWhole;
		String lon = (lonWhole == 0 && lonFraction < 0 && lonDigit.equals("5") ? "-" : "") + lonWhole;

		// A digit of "0" leaves out the decimal part. Latitude 37.3 with longitude −122.9 gives
		// "/locations/latlon/37.5/-123/stations.xml".
		return ("/locations/latlon/" + ((latDigit.equals("0") ? lat : (lat + "." + latDigit)) + "/") + (lonDigit.equals("0") ? lon : (lon + "." + lonDigit)) + "/stations.xml");
	}

	public static void releaseView(View view) {
		// Clears the background of any view, then the image and background of an ImageView. For
		// other views the cast throws ClassCastException, which is swallowed, as is any exception
		// from the setters.
		try {
			view.setBackgroundDrawable(null);

		} catch (Exception ex) {
		}

		try {
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
		} catch (Exception ex) {}

	}

	public static void releaseViewTree(View root) {
		// A null root is ignored. A root that is not a ViewGroup fails the cast and goes straight
		// to releaseView. Otherwise each subtree is released depth-first before its parent. The
		// child count is read once, so children must not be added or removed during the walk.
		if (root != null) {
			try {
				ViewGroup viewGroup = (ViewGroup) root;
				int childCount = viewGroup.getChildCount();
				View child;
				for (int i = 0; i < childCount; i++) {
					child = viewGroup.getChildAt(i);
					releaseViewTree(child);
				}
			} catch (Exception ex) {
			}

			releaseView(root);
		}
	}

	public static void closeQuietly(Closeable closeable) {
		// A null argument is ignored and an IOException from close is discarded; unchecked
		// exceptions still propagate to the caller.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				;
			}
		}
	}

	public static void easeTowards(float[] src, float[] dst) {
		// Moves each dst element 10% of the way toward the matching src element, in place. The
		// loop runs over src's length, so dst must be at least as long. Repeated calls close the
		// gap geometrically: starting at 0 with src 100, dst becomes 10, 19, 27.1 and so on.
		int n = src.length;
		for (int i = 0; i < n; ++i) {
			dst[i] = dst[i] + 0.10f * (src[i] - dst[i]);
		}
	}

	public static boolean saveBitmapPng(Bitmap image, String fileName) {
		FileOutputStream fos = null;
		boolean success = false;

		// Returns true only when opening, compressing and flushing all finish without an
		// exception. Any exception, including one from a null image, gives false. The stream is
		// closed in finally either way, and an existing file at fileName is overwritten.
		try {
			fos = new FileOutputStream(fileName);
			image.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			success = true;
		} catch (Exception ex) {
		} finally {
			closeQuietly(fos);
		}

		return success;
	}

	public static boolean deleteFile(String name) {
		// Returns File.delete's result, so it is false when nothing was removed, such as for a
		// path that does not exist.
		return (new File(name).delete());
	}

	public static String formatPercent(int v) {
		String percent = "-";

		// Integer.MAX_VALUE means no value and is shown as "-". Every other value, negatives
		// included, gets a percent sign: 42 gives "42%" and −5 gives "-5%".
		if (v != Integer.MAX_VALUE)
			percent = String.valueOf(v) + "%";

		return percent;
	}

	public static String formatTimeWithMinutes(Time time) {
		// Always passes twelveHour true, so the output has the real minutes padded to two digits;
		// 9:05 in the morning gives "9:05 am".
		return formatTime(time, true, false);
	}

	public static int dayNameRes(int day) {
		// Accepts the Time weekday constants. Any other value falls back to the platform's
		// unknownName string, which is also the starting value.
		int nameRes = android.R.string.unknownName;
		switch(day) {
		case Time.SUNDAY:
			nameRes = R.string.sunday;
			break;
		case Time.MONDAY:
			nameRes = R.string.monday;
			break;
		case Time.TUESDAY:
			nameRes = R.string.tuesday;
			break;
		case Time.WEDNESDAY:
			nameRes = R.string.wednesday;
			break;
		case Time.THURSDAY:
			nameRes = R.string.thursday;
			break;
		case Time.FRIDAY:
			nameRes = R.string.friday;
			break;
		case Time.SATURDAY:
			nameRes = R.string.saturday;
			break;
		default:
			nameRes = android.R.string.unknownName;
			break;
		}
		return nameRes;
	}

	public static int dayShortNameRes(int day) {
		// Uses the same day mapping and fallback as dayNameRes, but returns the short-name
		// resources.
		int nameRes = android.R.string.unknownName;
		switch(day) {
		case Time.SUNDAY:
			nameRes = R.string.sunday_short;
			break;
		case Time.MONDAY:
			nameRes = R.string.monday_short;
			break;
		case Time.TUESDAY:
			nameRes = R.string.tuesday_short;
			break;
		case Time.WEDNESDAY:
			nameRes = R.string.wednesday_short;
			break;
		case Time.THURSDAY:
			nameRes = R.string.thursday_short;
			break;
		case Time.FRIDAY:
			nameRes = R.string.friday_short;
			break;
		case Time.SATURDAY:
			nameRes = R.string.saturday_short;
			break;
		default:
			nameRes = android.R.string.unknownName;
			break;
		}
		return nameRes;
	}

	public static String stateAbbreviation(String stateName) {
		// Keys must stay upper case and spelled in full, because lookups only upper-case the
		// input. Besides the states, the table has DC and several territories.
		if (stateAbbreviations == null) {
			stateAbbreviations = new HashMap();
			stateAbbreviations.put("ALABAMA", "AL");
			stateAbbreviations.put("ALASKA", "AK");
			stateAbbreviations.put("ARIZONA", "AZ");
			stateAbbreviations.put("ARKANSAS", "AR");
			stateAbbreviations.put("CALIFORNIA", "CA");
			stateAbbreviations.put("COLORADO", "CO");
			stateAbbreviations.put("CONNECTICUT", "CT");
			stateAbbreviations.put("DELAWARE", "DE");
			stateAbbreviations.put("DISTRICT OF COLUMBIA", "DC");
			stateAbbreviations.put("FLORIDA", "FL");
			stateAbbreviations.put("GEORGIA", "GA");
			stateAbbreviations.put("GUAM", "GU");
			stateAbbreviations.put("HAWAII", "HI");
			stateAbbreviations.put("IDAHO", "ID");
			stateAbbreviations.put("ILLINOIS", "IL");
			stateAbbreviations.put("INDIANA", "IN");
			stateAbbreviations.put("IOWA", "IA");
			stateAbbreviations.put("KANSAS", "KS");
			stateAbbreviations.put("KENTUCKY", "KY");
			stateAbbreviations.put("LOUISIANA", "LA");
			stateAbbreviations.put("MAINE", "ME");
			stateAbbreviations.put("MARSHALL ISLANDS", "MH");
			stateAbbreviations.put("MARYLAND", "MD");
			stateAbbreviations.put("MASSACHUSETTS", "MA");
			stateAbbreviations.put("MICHIGAN", "MI");
			stateAbbreviations.put("MINNESOTA", "MN");
			stateAbbreviations.put("MISSISSIPPI", "MS");
			stateAbbreviations.put("MISSOURI", "MO");
			stateAbbreviations.put("MONTANA", "MT");
			stateAbbreviations.put("NEBRASKA", "NE");
			stateAbbreviations.put("NEVADA", "NV");
			stateAbbreviations.put("NEW HAMPSHIRE", "NH");
			stateAbbreviations.put("NEW JERSEY", "NJ");
			stateAbbreviations.put("NEW MEXICO", "NM");
			stateAbbreviations.put("NEW YORK", "NY");
			stateAbbreviations.put("NORTH CAROLINA", "NC");
			stateAbbreviations.put("NORTH DAKOTA", "ND");
			stateAbbreviations.put("OHIO", "OH");
			stateAbbreviations.put("OKLAHOMA", "OK");
			stateAbbreviations.put("OREGON", "OR");
			stateAbbreviations.put("PENNSYLVANIA", "PA");
			stateAbbreviations.put("PUERTO RICO", "PR");
			stateAbbreviations.put("RHODE ISLAND", "RI");
			stateAbbreviations.put("SOUTH CAROLINA", "SC");
			stateAbbreviations.put("SOUTH DAKOTA", "SD");
			stateAbbreviations.put("TENNESSEE", "TN");
			stateAbbreviations.put("TEXAS", "TX");
			stateAbbreviations.put("UTAH", "UT");
			stateAbbreviations.put("VERMONT", "VT");
			stateAbbreviations.put("VIRGIN ISLANDS", "VI");
			stateAbbreviations.put("VIRGINIA", "VA");
			stateAbbreviations.put("WASHINGTON", "WA");
			stateAbbreviations.put("WEST VIRGINIA", "WV");
			stateAbbreviations.put("WISCONSIN", "WI");
			stateAbbreviations.put("WYOMING", "WY");
			// Canadian Provinces
			stateAbbreviations.put("ALBERTA", "AB");
			stateAbbreviations.put("BRITISH COLUMBIA", "BC");
			stateAbbreviations.put("MANITOBA", "MB");
			stateAbbreviations.put("NEW BRUNSWICK", "NB");
			stateAbbreviations.put("NEWFOUNDLAND AND LABRADOR", "NL");
			stateAbbreviations.put("NORTHWEST TERRITORIES", "NT");
			stateAbbreviations.put("NOVA SCOTIA", "NS");
			stateAbbreviations.put("NUNAVUT", "NU");
			stateAbbreviations.put("ONTARIO", "ON");
			stateAbbreviations.put("PRINCE EDWARD ISLAND", "PE");
			stateAbbreviations.put("QUEBEC", "QC");
			stateAbbreviations.put("SASKATCHEWAN", "SK");
			stateAbbreviations.put("YUKON TERRITORY", "YT");
		}

		// Matching ignores case because the input is upper-cased. A name not in the table returns
		// null, and a null stateName throws NullPointerException.
		return (String) stateAbbreviations.get(stateName.toUpperCase());
	}

	public static int conditionIcon(int condition) {
		// Codes 1000–1052, 1099 and 1100–1152 map to the drawable whose suffix is the code minus
		// 1000, padded to three digits (1007 gives condition007, 1125 gives condition125). Every
		// other value, including 1053–1098, keeps the default icon.
		int iconId = R.drawable.status_icon_default;

		switch (condition) {		
		case 1000:
			iconId = R.drawable.status_icon_condition000;
			break;		
		case 1001:
			iconId = R.drawable.status_icon_condition001;
			break;		
		case 1002:
			iconId = R.drawable.status_icon_condition002;
			break;
		case 1003:
			iconId = R.drawable.status_icon_condition003;
			break;		
		case 1004:
			iconId = R.drawable.status_icon_condition004;
			break;		
		case 1005:
			iconId = R.drawable.status_icon_condition005;
			break;		
		case 1006:
			iconId = R.drawable.status_icon_condition006;
			break;		
		case 1007:
			iconId = R.drawable.status_icon_condition007;
			break;		
		case 1008:
			iconId = R.drawable.status_icon_condition008;
			break;		
		case 1009:
			iconId = R.drawable.status_icon_condition009;
			break;		
		case 1010:
			iconId = R.drawable.status_icon_condition010;
			break;		
		case 1011:
			iconId = R.drawable.status_icon_condition011;
			break;		
		case 1012:
			iconId = R.drawable.status_icon_condition012;
			break;		
		case 1013:
			iconId = R.drawable.status_icon_condition013;
			break;		
		case 1014:
			iconId = R.drawable.status_icon_condition014;
			break;		
		case 1015:
			iconId = R.drawable.status_icon_condition015;
			break;		
		case 1016:
			iconId = R.drawable.status_icon_condition016;
			break;		
		case 1017:
			iconId = R.drawable.status_icon_condition017;
			break;		
		case 1018:
			iconId = R.drawable.status_icon_condition018;
			break;		
		case 1019:
			iconId = R.drawable.status_icon_condition019;
			break;		
		case 1020:
			iconId = R.drawable.status_icon_condition020;
			break;		
		case 1021:
			iconId = R.drawable.status_icon_condition021;
			break;		
		case 1022:
			iconId = R.drawable.status_icon_condition022;
			break;		
		case 1023:
			iconId = R.drawable.status_icon_condition023;
			break;		
		case 1024:
			iconId = R.drawable.status_icon_condition024;
			break;		
		case 1025:
			iconId = R.drawable.status_icon_condition025;
			break;		
		case 1026:
			iconId = R.drawable.status_icon_condition026;
			break;		
		case 1027:
			iconId = R.drawable.status_icon_condition027;
			break;		
		case 1028:
			iconId = R.drawable.status_icon_condition028;
			break;		
		case 1029:
			iconId = R.drawable.status_icon_condition029;
			break;		
		case 1030:
			iconId = R.drawable.status_icon_condition030;
			break;		
		case 1031:
			iconId = R.drawable.status_icon_condition031;
			break;		
		case 1032:
			iconId = R.drawable.status_icon_condition032;
			break;		
		case 1033:
			iconId = R.drawable.status_icon_condition033;
			break;		
		case 1034:
			iconId = R.drawable.status_icon_condition034;
			break;		
		case 1035:
			iconId = R.drawable.status_icon_condition035;
			break;		
		case 1036:
			iconId = R.drawable.status_icon_condition036;
			break;		
		case 1037:
			iconId = R.drawable.status_icon_condition037;
			break;		
		case 1038:
			iconId = R.drawable.status_icon_condition038;
			break;		
		case 1039:
			iconId = R.drawable.status_icon_condition039;
			break;		
		case 1040:
			iconId = R.drawable.status_icon_condition040;
			break;		
		case 1041:
			iconId = R.drawable.status_icon_condition041;
			break;		
		case 1042:
			iconId = R.drawable.status_icon_condition042;
			break;		
		case 1043:
			iconId = R.drawable.status_icon_condition043;
			break;		
		case 1044:
			iconId = R.drawable.status_icon_condition044;
			break;		
		case 1045:
			iconId = R.drawable.status_icon_condition045;
			break;		
		case 1046:
			iconId = R.drawable.status_icon_condition046;
			break;		
		case 1047:
			iconId = R.drawable.status_icon_condition047;
			break;		
		case 1048:
			iconId = R.drawable.status_icon_condition048;
			break;		
		case 1049:
			iconId = R.drawable.status_icon_condition049;
			break;		
		case 1050:
			iconId = R.drawable.status_icon_condition050;
			break;
		case 1051:
			iconId = R.drawable.status_icon_condition051;
			break;
		case 1052:
			iconId = R.drawable.status_icon_condition052;
			break;
		case 1099:
			iconId = R.drawable.status_icon_condition099;
			break;

		case 1100:
			iconId = R.drawable.status_icon_condition100;
			break;		
		case 1101:
			iconId = R.drawable.status_icon_condition101;
			break;		
		case 1102:
			iconId = R.drawable.status_icon_condition102;
			break;
		case 1103:
			iconId = R.drawable.status_icon_condition103;
			break;		
		case 1104:
			iconId = R.drawable.status_icon_condition104;
			break;		
		case 1105:
			iconId = R.drawable.status_icon_condition105;
			break;		
		case 1106:
			iconId = R.drawable.status_icon_condition106;
			break;		
		case 1107:
			iconId = R.drawable.status_icon_condition107;
			break;		
		case 1108:
			iconId = R.drawable.status_icon_condition108;
			break;		
		case 1109:
			iconId = R.drawable.status_icon_condition109;
			break;		
		case 1110:
			iconId = R.drawable.status_icon_condition110;
			break;		
		case 1111:
			iconId = R.drawable.status_icon_condition111;
			break;		
		case 1112:
			iconId = R.drawable.status_icon_condition112;
			break;		
		case 1113:
			iconId = R.drawable.status_icon_condition113;
			break;		
		case 1114:
			iconId = R.drawable.status_icon_condition114;
			break;		
		case 1115:
			iconId = R.drawable.status_icon_condition115;
			break;		
		case 1116:
			iconId = R.drawable.status_icon_condition116;
			break;		
		case 1117:
			iconId = R.drawable.status_icon_condition117;
			break;		
		case 1118:
			iconId = R.drawable.status_icon_condition118;
			break;		
		case 1119:
			iconId = R.drawable.status_icon_condition119;
			break;		
		case 1120:
			iconId = R.drawable.status_icon_condition120;
			break;		
		case 1121:
			iconId = R.drawable.status_icon_condition121;
			break;		
		case 1122:
			iconId = R.drawable.status_icon_condition122;
			break;		
		case 1123:
			iconId = R.drawable.status_icon_condition123;
			break;		
		case 1124:
			iconId = R.drawable.status_icon_condition124;
			break;		
		case 1125:
			iconId = R.drawable.status_icon_condition125;
			break;		
		case 1126:
			iconId = R.drawable.status_icon_condition126;
			break;		
		case 1127:
			iconId = R.drawable.status_icon_condition127;
			break;		
		case 1128:
			iconId = R.drawable.status_icon_condition128;
			break;		
		case 1129:
			iconId = R.drawable.status_icon_condition129;
			break;		
		case 1130:
			iconId = R.drawable.status_icon_condition130;
			break;		
		case 1131:
			iconId = R.drawable.status_icon_condition131;
			break;		
		case 1132:
			iconId = R.drawable.status_icon_condition132;
			break;		
		case 1133:
			iconId = R.drawable.status_icon_condition133;
			break;		
		case 1134:
			iconId = R.drawable.status_icon_condition134;
			break;		
		case 1135:
			iconId = R.drawable.status_icon_condition135;
			break;		
		case 1136:
			iconId = R.drawable.status_icon_condition136;
			break;		
		case 1137:
			iconId = R.drawable.status_icon_condition137;
			break;		
		case 1138:
			iconId = R.drawable.status_icon_condition138;
			break;		
		case 1139:
			iconId = R.drawable.status_icon_condition139;
			break;		
		case 1140:
			iconId = R.drawable.status_icon_condition140;
			break;		
		case 1141:
			iconId = R.drawable.status_icon_condition141;
			break;		
		case 1142:
			iconId = R.drawable.status_icon_condition142;
			break;		
		case 1143:
			iconId = R.drawable.status_icon_condition143;
			break;		
		case 1144:
			iconId = R.drawable.status_icon_condition144;
			break;		
		case 1145:
			iconId = R.drawable.status_icon_condition145;
			break;		
		case 1146:
			iconId = R.drawable.status_icon_condition146;
			break;		
		case 1147:
			iconId = R.drawable.status_icon_condition147;
			break;		
		case 1148:
			iconId = R.drawable.status_icon_condition148;
			break;		
		case 1149:
			iconId = R.drawable.status_icon_condition149;
			break;		
		case 1150:
			iconId = R.drawable.status_icon_condition150;
			break;
		case 1151:
			iconId = R.drawable.status_icon_condition151;
			break;
		case 1152:
			iconId = R.drawable.status_icon_condition152;
			break;
		}

		return iconId;
	}
}
