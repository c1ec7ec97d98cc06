/*
 * Plain holder for one day's almanac values, written directly by Almanac during parsing and
 * restoring and read through getters. The two year-text getters turn the not-received marker into
 * an empty string for display.
 */
package com.dalnetec.almanac;

/**
 * One day's almanac values, package-private so Almanac can fill them directly. Integer.MAX_VALUE
 * marks a value not received.
 */
public final class AlmanacDay {

    private boolean reserved = false;

    int highTemp = Integer.MAX_VALUE;
    /**
     * Time fields are long but default to the int marker, so a missing time is 2147483647, not
     * Long.MAX_VALUE; any check for a missing time must compare against that value.
     */
    long highTempTime = Integer.MAX_VALUE;
    int lowTemp = Integer.MAX_VALUE;
    long lowTempTime = Integer.MAX_VALUE;
    int normalHigh = Integer.MAX_VALUE;
    int normalLow = Integer.MAX_VALUE;
    private String zipCode = "00000";
    /**
     * Unlike the other numeric values, precipitation starts at 0.0, so a day that was never parsed
     * reports no precipitation.
     */
    double precipAmount = 0.0;
    int recordHigh = Integer.MAX_VALUE;
    int recordHighYear = Integer.MAX_VALUE;
    int recordLow = Integer.MAX_VALUE;
    int recordLowYear = Integer.MAX_VALUE;
    long reportDate = Integer.MAX_VALUE;
    long receiveTime = Integer.MAX_VALUE;
    long sunriseTime = Integer.MAX_VALUE;
    String sunriseTimeLocal = "-";
    long sunsetTime = Integer.MAX_VALUE;
    String sunsetTimeLocal = "-";

    public final int getHighTemp() {
        return this.highTemp;
    }

    public final long getHighTempTime() {
        return this.highTempTime;
    }

    public final int getLowTemp() {
        return this.lowTemp;
    }

    public final long getLowTempTime() {
        return this.lowTempTime;
    }

    public final int getNormalHigh() {
        return this.normalHigh;
    }

    public final int getNormalLow() {
        return this.normalLow;
    }

    public final int getRecordHigh() {
        return this.recordHigh;
    }

    /**
     * A year of 1936 gives "1936"; the marker gives an empty string, so no year is shown.
     */
    public final String getRecordHighYearText() {
        if (this.recordHighYear == Integer.MAX_VALUE) {
            return "";
        }
        return String.valueOf(this.recordHighYear);
    }

    public final String getRecordLowYearText() {
        if (this.recordLowYear == Integer.MAX_VALUE) {
            return "";
        }
        return String.valueOf(this.recordLowYear);
    }

    public final int getRecordLow() {
        return this.recordLow;
    }

    public final long getSunriseTime() {
        return this.sunriseTime;
    }
    
    public final long getSunsetTime() {
        return this.sunsetTime;
    }
}
