/*
 * Map label that shows a temperature as text. The formatted string goes to the superclass, and
 * getUrl rebuilds the same text from the stored value.
 */
package com.dalnetec.map;

import com.dalnetec.units.WeatherUnits;

public final class TemperatureLabel extends TileImage
{
    private int temperature;

    public TemperatureLabel(int temperature, float latitude, float longitude, int priority, int color)
    {
        super(WeatherUnits.formatTemperatureFull(temperature, false, false), latitude, longitude, priority, color);
        this.temperature = temperature;
    }

    @Override
    public final String getUrl()
    {
        return WeatherUnits.formatTemperatureFull(temperature, false, false);
    }
}
