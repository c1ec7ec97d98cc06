/*
 * Turns weather values held in US units (Fahrenheit, miles per hour, inches) into display strings,
 * converted chart points and temperature icon resources. Two static settings steer the output: the
 * temperature unit and the unit system used for speed and pressure. Every formatter reads these
 * settings at call time, so a setter call changes what every later call returns. Integer.MAX_VALUE
 * is the shared no-data marker: formatters turn it into "-" and the icon lookup turns it into a
 * no-data drawable. All wind text, whether from the public wind helpers or from
 * formatWindDescription, is built by formatWind and getCompassDirection.
 */
package com.dalnetec.units;

import android.graphics.PointF;

import com.dalnetec.mycast.full.R;

import java.util.ArrayList;

/**
 * All members are static, so the two unit settings below are a single state shared by every caller
 * in the process.
 */
public final class WeatherUnits {

	/**
	 * Rounds to the nearest whole degree rather than truncating. For example, 33 F gives 0.555…
	 * and becomes 1, and 212 F gives exactly 100. There is no no-data guard here, so callers check
	 * for Integer.MAX_VALUE before calling.
	 */
	public static int toCelsius(int f) {
		return (int) Math.round((f - 32.0) * (5.0/9.0));
	}

    /**
     * Returns "-" when unitSystem holds neither known constant, which matches the fallback in
     * formatPressure.
     */
    public static String getPressureUnit() {
	String pressureUnit = "-";
	switch (unitSystem) {
	case UNITS_STANDARD:
	    pressureUnit = "in";
	    break;
	case UNITS_METRIC:
	    pressureUnit = "hPa";
	    break;
	}
	return pressureUnit;
    }
    
    /**
     * Takes a float, so the comparison with the int marker happens after the marker is widened to
     * float. The input is in inches. In metric mode, 29.92 in × 33.86 = 1013.09 hPa.
     */
    public static String formatPressure(float pressureInIn) {
    	// Integer.MAX_VALUE marks missing data
    	if (pressureInIn == Integer.MAX_VALUE) {
    		return "-";    		
    	}
    	
    	// String.format without a Locale uses the device's default locale, so the decimal
    	// separator can be a comma.
    	if (unitSystem == UNITS_STANDARD) {
    		return String.format("%.2f in", pressureInIn);
    	} else if (UNITS_METRIC == unitSystem) {
    		// convert to hPa: 1 in = 33.86 hPa
    		return String.format("%.2f hPa", (33.86f * pressureInIn));
    	}
    	
    	return "-";
    }

    /**
     * The unit is glued straight onto the number with no space, and zero speed becomes "Calm". For
     * example, 45° at 10 mph gives "NE 10mph".
     */
    public static String formatWindSpeed(int dirDeg, int speedMph) {
	return formatWind(dirDeg, speedMph, true, false);
    }

    /**
     * Same as formatWindSpeed but without the unit label, e.g. "NE 10".
     */
    public static String formatWindSpeedPlain(int dirDeg, int speedMph) {
	return formatWind(dirDeg, speedMph, false, false);
    }

    /**
     * Builds a sentence from a speed range and a direction range. For example, min 5, max 15, from
     * 45°, to 135° in standard units gives "Wind: NE/SE 5 - 15 mph". In metric the same input
     * gives "Wind: NE/SE 8 - 24 km/h", because each speed is truncated after multiplying by
     * 1.609344.
     */
    public static String formatWindDescription(int speedMinMph,
                                               int speedMaxMph,
                                               int compassDirFromDeg,
                                               int compassDirToDeg) {

        StringBuilder result = new StringBuilder();
        result.append("Wind: ");

        String fromDirection = getCompassDirection(compassDirFromDeg);
        String toDirection = getCompassDirection(compassDirToDeg);

        // Only a fully still range (both ends 0) collapses to "Wind: Calm". Passing
        // Integer.MAX_VALUE as the direction keeps formatWind from adding its own compass prefix.
        if(speedMinMph == 0 && speedMinMph == speedMaxMph) {
            result.append(formatWind(Integer.MAX_VALUE, speedMinMph, false, false));
        } else {
            result.append(fromDirection);

            // The second direction is added only when both angles fall in different compass
            // sectors, so 30° and 60° both give "NE" and print once.
            if(!fromDirection.equals(toDirection)) {
                result.append("/").append(toDirection);
            }

            result.append(" ");
            // allowCalm is true here so a minimum of 0 in a range like 0–10 prints as "0" instead
            // of "Calm".
            result.append(formatWind(Integer.MAX_VALUE, speedMinMph, false, true));

            // The maximum is formatted with allowCalm false, so a maximum of 0 paired with a
            // nonzero minimum would print "Calm".
            if (speedMinMph != speedMaxMph) {
                result.append(" - ").append(formatWind(Integer.MAX_VALUE, speedMaxMph, false, false));
            }

            // This branch is reached only when min is nonzero or min differs from max, which is
            // exactly what this test checks. So the unit label is appended, after a space, on
            // every path through the else branch.
            if ((0 != speedMinMph) || ((0 == speedMinMph) && (!(speedMinMph == speedMaxMph)))) {
                result.append(" ").append(getSpeedUnitLabel());
            }
        }
        return result.toString();
    }
    /**
     * Shared core of the wind formatters. A no-data speed returns "-" before anything else is
     * checked. dirDeg equal to Integer.MAX_VALUE means the output has no direction.
     */
    private static String formatWind(int dirDeg, int speedMph,
				     boolean appendUnit, boolean allowCalm) {
	StringBuilder wind = new StringBuilder();
	if (speedMph == Integer.MAX_VALUE) {
	    return "-";
	} else {
	    // When allowCalm is false, zero speed short-circuits to the word "Calm". Direction and
	    // unit are then dropped.
	    if (speedMph == 0 && !allowCalm) {
		return "Calm";
	    } else {
		// An angle outside 0–359 gives an empty compass string, so the output starts with a lone
		// space.
		if (dirDeg != Integer.MAX_VALUE) {
		    wind.append(getCompassDirection(dirDeg)).append(" ");
		}
		switch (unitSystem) {
		case UNITS_STANDARD:
		    wind.append(speedMph);
		    break;
		case UNITS_METRIC:
		    // The cast truncates instead of rounding. For example, 10 mph is 16.09 km/h and prints
		    // 16. If unitSystem is neither constant, no number is appended.
		    wind.append((int) (speedMph * 1.609344));
		    break;
		}
		// There is no separator before the label, unlike formatWindDescription, which adds its own
		// space.
		if (appendUnit) {
		    wind.append(getSpeedUnitLabel());
		}
		if (dirDeg != Integer.MAX_VALUE) {
		    return wind.toString();
		} else {
		    return wind.toString();
		}
	    }
	}
    }

    /**
     * Always adds the degree sign. appendUnit only decides whether "F" or "C" follows it.
     */
    public static String formatTemperature(int degTemperature,
					   boolean appendUnit) {
	return formatTemperatureFull(degTemperature, appendUnit, true);
    }

    public static String formatTemperatureWithUnit(int degTemperature) {
	return formatTemperatureFull(degTemperature, true, true);
    }

    /**
     * The input is always Fahrenheit. It is printed as given, or converted when Celsius is
     * selected. For example, 72 F gives "72°F" or "22°C".
     */
    public static String formatTemperatureFull(int degTemperature,
						boolean appendUnit,
						boolean appendDegree) {
	if (degTemperature == Integer.MAX_VALUE) {
	    return "-";
	}

	StringBuilder base = new StringBuilder();
	String unitText = null;
	switch (temperatureUnit) {
	case TEMPERATURE_UNITS_FAHRENHEIT:
	    base.append(degTemperature);
	    unitText = "F";
	    break;
	case TEMPERATURE_UNITS_CELSIUS:
	    // toCelsius already returns a rounded int, so this Math.round does not change the value.
	    base.append(Math.round(toCelsius(degTemperature)));
	    unitText = "C";
	    break;
	}

	// appendUnit takes priority and always includes the degree sign. appendDegree only matters
	// when appendUnit is false.
	if (appendUnit) {
	    return base.append(degreeSymbol).append(unitText).toString();
	} else if (appendDegree) {
	    return base.append(degreeSymbol).toString();
	} else {
	    return base.toString();
	}
    }

    /**
     * Changes each point's y in place from Fahrenheit to Celsius and leaves x alone. Unlike
     * toCelsius, the result is not rounded, so 33 F becomes about 0.556. An empty list does
     * nothing. Calling this twice converts the points twice.
     */
    public static void convertPointsToCelsius(ArrayList<PointF> points) {
	for (PointF p : points) {
	    p.y = (p.y - 32.0f) * (5.0f / 9.0f);
	}
    }
    
    /**
     * Scales y in place by the same 33.86 factor that formatPressure uses. The result is not
     * rounded, and x is left unchanged.
     */
    public static void convertPointsToHpa(ArrayList<PointF> points) {
    	for (PointF p : points) {
			// convert in to hPa
			p.y = p.y * 33.86f;
    	}
    }

    /**
     * Scales y in place to km/h as a float. This keeps the fraction that formatWind and
     * convertMphToKmh drop.
     */
    public static void convertPointsToKmh(ArrayList<PointF> points) {
	for (PointF p : points) {
	    p.y = p.y * 1.609344f;
	}
    }

    /**
     * Truncates toward zero. For example, 10 mph gives 16, and -5 mph gives -8.04, which becomes
     * -8.
     */
    public static int convertMphToKmh(int mph) {
	return (int) (mph * 1.609344);
    }

    /**
     * Returns an empty string for an unrecognised unit system, so callers that append it add
     * nothing visible.
     */
    public static String getSpeedUnitLabel() {
	String label = "";
	switch (unitSystem) {
	case UNITS_STANDARD:
	    label = "mph";
	    break;
	case UNITS_METRIC:
	    label = "km/h";
	    break;
	}
	return label;
    }

    /**
     * Any other temperature unit returns null.
     */
    public static String getTemperatureUnitLabel() {
	String label = null;
	switch (temperatureUnit) {
	case TEMPERATURE_UNITS_FAHRENHEIT:
	    label = degreeSymbol + "F";
	    break;
	case TEMPERATURE_UNITS_CELSIUS:
	    label = degreeSymbol + "C";
	    break;
	}
	return label;
    }

    /**
     * Prints only the converted number followed by one trailing space, with no unit and no "Calm"
     * rule. For example, 10 mph in metric gives "16 ". The no-data marker gives "-" with no
     * trailing space.
     */
    public static String formatSpeedValue(int speedMph) {
	StringBuilder result = new StringBuilder();
	if (speedMph == Integer.MAX_VALUE) {
	    return "-";
	}
	switch (unitSystem) {
	case UNITS_STANDARD:
	    result.append(speedMph);
	    break;
	case UNITS_METRIC:
	    result.append((int) (speedMph * 1.609344));
	    break;
	}
	return result.append(" ").toString();
    }

    public static int getTemperatureUnit() {
	return temperatureUnit;
    }

    /**
     * The value is stored without any check. Any int other than the two temperature constants
     * makes the temperature formatters take their fallback paths.
     */
    public static void setTemperatureUnit(int temperatureUnit) {
	WeatherUnits.temperatureUnit = temperatureUnit;
    }

    public static int getUnitSystem() {
	return unitSystem;
    }

    /**
     * Not validated. Unknown values make the speed and pressure helpers return "-" or an empty
     * label.
     */
    public static void setUnitSystem(int unitSystem) {
	WeatherUnits.unitSystem = unitSystem;
    }

    /**
     * Both setting families reuse 0 and 1, so passing UNITS_METRIC to setTemperatureUnit would
     * silently select Celsius. Keep each constant paired with its own setter.
     */
    public final static int UNITS_STANDARD = 0;
    public final static int UNITS_METRIC = 1;
    public final static int TEMPERATURE_UNITS_FAHRENHEIT = 0;
    public final static int TEMPERATURE_UNITS_CELSIUS = 1;

    /**
     * Fahrenheit and standard units are the defaults until a setter is called.
     */
    private static int temperatureUnit = TEMPERATURE_UNITS_FAHRENHEIT;
    private static int unitSystem = UNITS_STANDARD;
    /**
     * The Unicode degree sign. It is placed between the number and the unit letter.
     */
    public final static String degreeSymbol = Character.toString('\u00b0');

    /**
     * Gets a text equivalent of the specified direction.
     * @param wd the direction in degrees
     * @return the compass direction (N, NE, E, SE, S, SW, W, NW)
     */
    private static String getCompassDirection(final int wd) {
        StringBuilder result = new StringBuilder();

        // Only the four exact cardinal angles give a single letter. Any other angle inside a
        // quadrant maps to that quadrant's intercardinal name. For example, 10° gives "NE" and
        // 359° gives "NW".
        if (wd == 0) {
            result.append("N");
        } else if (wd == 90) {
            result.append("E");
        } else if (wd == 180) {
            result.append("S");
        } else if (wd == 270) {
            result.append("W");
        } else if (wd > 0 && wd < 90) {
            result.append("NE");
        } else if (wd > 90 && wd < 180) {
            result.append("SE");
        } else if (wd > 180 && wd < 270) {
            result.append("SW");
        } else if (wd > 270 && wd < 360) {
            result.append("NW");
        }

        return result.toString();
    }

    /**
     * Takes a Fahrenheit value and picks a drawable per whole degree in the selected unit. For
     * example, 72 F gives temperature_1072 in Fahrenheit and temperature_1022 in Celsius, since 72
     * F is 22 C.
     */
    public static int getTemperatureIconResource(int temp) {
	// The marker is excluded here because converting Integer.MAX_VALUE would turn it into an
	// ordinary-looking number.
	if (temperatureUnit == TEMPERATURE_UNITS_CELSIUS && temp != Integer.MAX_VALUE) {
	    temp = Math.round(toCelsius(temp));
	}
	// icons are keyed by temperature + 1000; the no-data marker stays as is
	if (temp != Integer.MAX_VALUE) {
	    // Values within 999 of Integer.MAX_VALUE overflow to a negative number here and end up at
	    // the lowest icon.
	    temp += 1000;
	}
	// The cases 901 through 1150 cover displayed temperatures from -99 to 150 one by one.
	switch (temp) {
	// Reached only when the displayed temperature was exactly -1000. The switch is checked before
	// the clamp below, so this value gets the default status icon instead of the lowest
	// temperature icon.
	case 0:
	    return R.drawable.status_icon_default;
	case Integer.MAX_VALUE:
	    return R.drawable.temperature_nodata;
	case 901:
	    return R.drawable.temperature_0901;
	case 902:
	    return R.drawable.temperature_0902;
	case 903:
	    return R.drawable.temperature_0903;
	case 904:
	    return R.drawable.temperature_0904;
	case 905:
	    return R.drawable.temperature_0905;
	case 906:
	    return R.drawable.temperature_0906;
	case 907:
	    return R.drawable.temperature_0907;
	case 908:
	    return R.drawable.temperature_0908;
	case 909:
	    return R.drawable.temperature_0909;
	case 910:
	    return R.drawable.temperature_0910;
	case 911:
	    return R.drawable.temperature_0911;
	case 912:
	    return R.drawable.temperature_0912;
	case 913:
	    return R.drawable.temperature_0913;
	case 914:
	    return R.drawable.temperature_0914;
	case 915:
	    return R.drawable.temperature_0915;
	case 916:
	    return R.drawable.temperature_0916;
	case 917:
	    return R.drawable.temperature_0917;
	case 918:
	    return R.drawable.temperature_0918;
	case 919:
	    return R.drawable.temperature_0919;
	case 920:
	    return R.drawable.temperature_0920;
	case 921:
	    return R.drawable.temperature_0921;
	case 922:
	    return R.drawable.temperature_0922;
	case 923:
	    return R.drawable.temperature_0923;
	case 924:
	    return R.drawable.temperature_0924;
	case 925:
	    return R.drawable.temperature_0925;
	case 926:
	    return R.drawable.temperature_0926;
	case 927:
	    return R.drawable.temperature_0927;
	case 928:
	    return R.drawable.temperature_0928;
	case 929:
	    return R.drawable.temperature_0929;
	case 930:
	    return R.drawable.temperature_0930;
	case 931:
	    return R.drawable.temperature_0931;
	case 932:
	    return R.drawable.temperature_0932;
	case 933:
	    return R.drawable.temperature_0933;
	case 934:
	    return R.drawable.temperature_0934;
	case 935:
	    return R.drawable.temperature_0935;
	case 936:
	    return R.drawable.temperature_0936;
	case 937:
	    return R.drawable.temperature_0937;
	case 938:
	    return R.drawable.temperature_0938;
	case 939:
	    return R.drawable.temperature_0939;
	case 940:
	    return R.drawable.temperature_0940;
	case 941:
	    return R.drawable.temperature_0941;
	case 942:
	    return R.drawable.temperature_0942;
	case 943:
	    return R.drawable.temperature_0943;
	case 944:
	    return R.drawable.temperature_0944;
	case 945:
	    return R.drawable.temperature_0945;
	case 946:
	    return R.drawable.temperature_0946;
	case 947:
	    return R.drawable.temperature_0947;
	case 948:
	    return R.drawable.temperature_0948;
	case 949:
	    return R.drawable.temperature_0949;
	case 950:
	    return R.drawable.temperature_0950;
	case 951:
	    return R.drawable.temperature_0951;
	case 952:
	    return R.drawable.temperature_0952;
	case 953:
	    return R.drawable.temperature_0953;
	case 954:
	    return R.drawable.temperature_0954;
	case 955:
	    return R.drawable.temperature_0955;
	case 956:
	    return R.drawable.temperature_0956;
	case 957:
	    return R.drawable.temperature_0957;
	case 958:
	    return R.drawable.temperature_0958;
	case 959:
	    return R.drawable.temperature_0959;
	case 960:
	    return R.drawable.temperature_0960;
	case 961:
	    return R.drawable.temperature_0961;
	case 962:
	    return R.drawable.temperature_0962;
	case 963:
	    return R.drawable.temperature_0963;
	case 964:
	    return R.drawable.temperature_0964;
	case 965:
	    return R.drawable.temperature_0965;
	case 966:
	    return R.drawable.temperature_0966;
	case 967:
	    return R.drawable.temperature_0967;
	case 968:
	    return R.drawable.temperature_0968;
	case 969:
	    return R.drawable.temperature_0969;
	case 970:
	    return R.drawable.temperature_0970;
	case 971:
	    return R.drawable.temperature_0971;
	case 972:
	    return R.drawable.temperature_0972;
	case 973:
	    return R.drawable.temperature_0973;
	case 974:
	    return R.drawable.temperature_0974;
	case 975:
	    return R.drawable.temperature_0975;
	case 976:
	    return R.drawable.temperature_0976;
	case 977:
	    return R.drawable.temperature_0977;
	case 978:
	    return R.drawable.temperature_0978;
	case 979:
	    return R.drawable.temperature_0979;
	case 980:
	    return R.drawable.temperature_0980;
	case 981:
	    return R.drawable.temperature_0981;
	case 982:
	    return R.drawable.temperature_0982;
	case 983:
	    return R.drawable.temperature_0983;
	case 984:
	    return R.drawable.temperature_0984;
	case 985:
	    return R.drawable.temperature_0985;
	case 986:
	    return R.drawable.temperature_0986;
	case 987:
	    return R.drawable.temperature_0987;
	case 988:
	    return R.drawable.temperature_0988;
	case 989:
	    return R.drawable.temperature_0989;
	case 990:
	    return R.drawable.temperature_0990;
	case 991:
	    return R.drawable.temperature_0991;
	case 992:
	    return R.drawable.temperature_0992;
	case 993:
	    return R.drawable.temperature_0993;
	case 994:
	    return R.drawable.temperature_0994;
	case 995:
	    return R.drawable.temperature_0995;
	case 996:
	    return R.drawable.temperature_0996;
	case 997:
	    return R.drawable.temperature_0997;
	case 998:
	    return R.drawable.temperature_0998;
	case 999:
	    return R.drawable.temperature_0999;
	case 1000:
	    return R.drawable.temperature_1000;
	case 1001:
	    return R.drawable.temperature_1001;
	case 1002:
	    return R.drawable.temperature_1002;
	case 1003:
	    return R.drawable.temperature_1003;
	case 1004:
	    return R.drawable.temperature_1004;
	case 1005:
	    return R.drawable.temperature_1005;
	case 1006:
	    return R.drawable.temperature_1006;
	case 1007:
	    return R.drawable.temperature_1007;
	case 1008:
	    return R.drawable.temperature_1008;
	case 1009:
	    return R.drawable.temperature_1009;
	case 1010:
	    return R.drawable.temperature_1010;
	case 1011:
	    return R.drawable.temperature_1011;
	case 1012:
	    return R.drawable.temperature_1012;
	case 1013:
	    return R.drawable.temperature_1013;
	case 1014:
	    return R.drawable.temperature_1014;
	case 1015:
	    return R.drawable.temperature_1015;
	case 1016:
	    return R.drawable.temperature_1016;
	case 1017:
	    return R.drawable.temperature_1017;
	case 1018:
	    return R.drawable.temperature_1018;
	case 1019:
	    return R.drawable.temperature_1019;
	case 1020:
	    return R.drawable.temperature_1020;
	case 1021:
	    return R.drawable.temperature_1021;
	case 1022:
	    return R.drawable.temperature_1022;
	case 1023:
	    return R.drawable.temperature_1023;
	case 1024:
	    return R.drawable.temperature_1024;
	case 1025:
	    return R.drawable.temperature_1025;
	case 1026:
	    return R.drawable.temperature_1026;
	case 1027:
	    return R.drawable.temperature_1027;
	case 1028:
	    return R.drawable.temperature_1028;
	case 1029:
	    return R.drawable.temperature_1029;
	case 1030:
	    return R.drawable.temperature_1030;
	case 1031:
	    return R.drawable.temperature_1031;
	case 1032:
	    return R.drawable.temperature_1032;
	case 1033:
	    return R.drawable.temperature_1033;
	case 1034:
	    return R.drawable.temperature_1034;
	case 1035:
	    return R.drawable.temperature_1035;
	case 1036:
	    return R.drawable.temperature_1036;
	case 1037:
	    return R.drawable.temperature_1037;
	case 1038:
	    return R.drawable.temperature_1038;
	case 1039:
	    return R.drawable.temperature_1039;
	case 1040:
	    return R.drawable.temperature_1040;
	case 1041:
	    return R.drawable.temperature_1041;
	case 1042:
	    return R.drawable.temperature_1042;
	case 1043:
	    return R.drawable.temperature_1043;
	case 1044:
	    return R.drawable.temperature_1044;
	case 1045:
	    return R.drawable.temperature_1045;
	case 1046:
	    return R.drawable.temperature_1046;
	case 1047:
	    return R.drawable.temperature_1047;
	case 1048:
	    return R.drawable.temperature_1048;
	case 1049:
	    return R.drawable.temperature_1049;
	case 1050:
	    return R.drawable.temperature_1050;
	case 1051:
	    return R.drawable.temperature_1051;
	case 1052:
	    return R.drawable.temperature_1052;
	case 1053:
	    return R.drawable.temperature_1053;
	case 1054:
	    return R.drawable.temperature_1054;
	case 1055:
	    return R.drawable.temperature_1055;
	case 1056:
	    return R.drawable.temperature_1056;
	case 1057:
	    return R.drawable.temperature_1057;
	case 1058:
	    return R.drawable.temperature_1058;
	case 1059:
	    return R.drawable.temperature_1059;
	case 1060:
	    return R.drawable.temperature_1060;
	case 1061:
	    return R.drawable.temperature_1061;
	case 1062:
	    return R.drawable.temperature_1062;
	case 1063:
	    return R.drawable.temperature_1063;
	case 1064:
	    return R.drawable.temperature_1064;
	case 1065:
	    return R.drawable.temperature_1065;
	case 1066:
	    return R.drawable.temperature_1066;
	case 1067:
	    return R.drawable.temperature_1067;
	case 1068:
	    return R.drawable.temperature_1068;
	case 1069:
	    return R.drawable.temperature_1069;
	case 1070:
	    return R.drawable.temperature_1070;
	case 1071:
	    return R.drawable.temperature_1071;
	case 1072:
	    return R.drawable.temperature_1072;
	case 1073:
	    return R.drawable.temperature_1073;
	case 1074:
	    return R.drawable.temperature_1074;
	case 1075:
	    return R.drawable.temperature_1075;
	case 1076:
	    return R.drawable.temperature_1076;
	case 1077:
	    return R.drawable.temperature_1077;
	case 1078:
	    return R.drawable.temperature_1078;
	case 1079:
	    return R.drawable.temperature_1079;
	case 1080:
	    return R.drawable.temperature_1080;
	case 1081:
	    return R.drawable.temperature_1081;
	case 1082:
	    return R.drawable.temperature_1082;
	case 1083:
	    return R.drawable.temperature_1083;
	case 1084:
	    return R.drawable.temperature_1084;
	case 1085:
	    return R.drawable.temperature_1085;
	case 1086:
	    return R.drawable.temperature_1086;
	case 1087:
	    return R.drawable.temperature_1087;
	case 1088:
	    return R.drawable.temperature_1088;
	case 1089:
	    return R.drawable.temperature_1089;
	case 1090:
	    return R.drawable.temperature_1090;
	case 1091:
	    return R.drawable.temperature_1091;
	case 1092:
	    return R.drawable.temperature_1092;
	case 1093:
	    return R.drawable.temperature_1093;
	case 1094:
	    return R.drawable.temperature_1094;
	case 1095:
	    return R.drawable.temperature_1095;
	case 1096:
	    return R.drawable.temperature_1096;
	case 1097:
	    return R.drawable.temperature_1097;
	case 1098:
	    return R.drawable.temperature_1098;
	case 1099:
	    return R.drawable.temperature_1099;
	case 1100:
	    return R.drawable.temperature_1100;
	case 1101:
	    return R.drawable.temperature_1101;
	case 1102:
	    return R.drawable.temperature_1102;
	case 1103:
	    return R.drawable.temperature_1103;
	case 1104:
	    return R.drawable.temperature_1104;
	case 1105:
	    return R.drawable.temperature_1105;
	case 1106:
	    return R.drawable.temperature_1106;
	case 1107:
	    return R.drawable.temperature_1107;
	case 1108:
	    return R.drawable.temperature_1108;
	case 1109:
	    return R.drawable.temperature_1109;
	case 1110:
	    return R.drawable.temperature_1110;
	case 1111:
	    return R.drawable.temperature_1111;
	case 1112:
	    return R.drawable.temperature_1112;
	case 1113:
	    return R.drawable.temperature_1113;
	case 1114:
	    return R.drawable.temperature_1114;
	case 1115:
	    return R.drawable.temperature_1115;
	case 1116:
	    return R.drawable.temperature_1116;
	case 1117:
	    return R.drawable.temperature_1117;
	case 1118:
	    return R.drawable.temperature_1118;
	case 1119:
	    return R.drawable.temperature_1119;
	case 1120:
	    return R.drawable.temperature_1120;
	case 1121:
	    return R.drawable.temperature_1121;
	case 1122:
	    return R.drawable.temperature_1122;
	case 1123:
	    return R.drawable.temperature_1123;
	case 1124:
	    return R.drawable.temperature_1124;
	case 1125:
	    return R.drawable.temperature_1125;
	case 1126:
	    return R.drawable.temperature_1126;
	case 1127:
	    return R.drawable.temperature_1127;
	case 1128:
	    return R.drawable.temperature_1128;
	case 1129:
	    return R.drawable.temperature_1129;
	case 1130:
	    return R.drawable.temperature_1130;
	case 1131:
	    return R.drawable.temperature_1131;
	case 1132:
	    return R.drawable.temperature_1132;
	case 1133:
	    return R.drawable.temperature_1133;
	case 1134:
	    return R.drawable.temperature_1134;
	case 1135:
	    return R.drawable.temperature_1135;
	case 1136:
	    return R.drawable.temperature_1136;
	case 1137:
	    return R.drawable.temperature_1137;
	case 1138:
	    return R.drawable.temperature_1138;
	case 1139:
	    return R.drawable.temperature_1139;
	case 1140:
	    return R.drawable.temperature_1140;
	case 1141:
	    return R.drawable.temperature_1141;
	case 1142:
	    return R.drawable.temperature_1142;
	case 1143:
	    return R.drawable.temperature_1143;
	case 1144:
	    return R.drawable.temperature_1144;
	case 1145:
	    return R.drawable.temperature_1145;
	case 1146:
	    return R.drawable.temperature_1146;
	case 1147:
	    return R.drawable.temperature_1147;
	case 1148:
	    return R.drawable.temperature_1148;
	case 1149:
	    return R.drawable.temperature_1149;
	case 1150:
	    return R.drawable.temperature_1150;
	}
	// Temperatures outside the icon range are clamped. For example, -120 becomes 880 and gets the
	// -99 icon, and 160 becomes 1160 and gets the 150 icon.
	if (temp <= 900) {
	    return R.drawable.temperature_0901;
	} else if (temp > 1150) {
	    return R.drawable.temperature_1150;
	} else {
	    return R.drawable.status_icon;
	}
    }
}
