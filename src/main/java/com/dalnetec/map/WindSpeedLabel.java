/*
 * Map label that shows a wind speed as text formatted by WeatherUnits; getUrl rebuilds the same
 * text from the stored speed.
 */
package com.dalnetec.map;

import com.dalnetec.units.WeatherUnits;

public final class WindSpeedLabel extends TileImage
{
    private int speed;

    public WindSpeedLabel(int speed, float latitude, float longitude, int priority, int color)
    {
        super(WeatherUnits.formatSpeedValue(speed), latitude, longitude, priority, color);
        this.speed = speed;
    }

    @Override
    public final String getUrl()
    {
        return WeatherUnits.formatSpeedValue(speed);
    }
}
