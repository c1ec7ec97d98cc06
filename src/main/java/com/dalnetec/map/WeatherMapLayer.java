/*
 * Map layer with a single TileGroup built from its key, plus static labels for five weather value
 * types. getLabel reads the unit label from WeatherUnits on each call, so a label follows unit
 * changes. The layer reports type 1, and its description is the temperature label.
 */
package com.dalnetec.map;

import com.dalnetec.units.WeatherUnits;

/**
 * Map layer that labels weather values.
 */

public final class WeatherMapLayer extends MapLayer {
	public static final String[] LABELS = {
	    "Temperature", "Condition", "Dew Point", "Wind Speed", "Wind Direction"
	};
	
	/**
	 * type indexes LABELS, so only 0 to 4 are valid and other values throw. Types 0 and 2 take the
	 * temperature unit and 3 the speed unit, as in "Dew Point (unit)"; an empty unit adds nothing.
	 */
	public static final String getLabel(final int type) {
	    String unit = null;
        switch (type) {
            case 0:
                unit = WeatherUnits.getTemperatureUnitLabel();
            break;

            case 2:
                unit = WeatherUnits.getTemperatureUnitLabel();

            break;
            case 3:
                unit = WeatherUnits.getSpeedUnitLabel();
            break;

            default:
            	break;
        }
        // Example: type 1 gives "Condition" with no unit. With a speed label of km/h, type 3 gives
        // "Wind Speed (km/h)".
        return LABELS[type] + ((unit != null && unit.length() > 0) ? " (" + unit + ")" : "");
	}
	
	public static final int getLabelCount() {
	    return LABELS.length;
	}
	
    public WeatherMapLayer(final String key) {
        super(key);
        // The single group gets its layer type from the key and is both the only child and
        // tileGroup.
        final TileGroup tg = new TileGroup(key);
        tg.setLayerType(TileProvider.layerTypeFor(key));
        children.add(tg);
        tileGroup = tg;
    }
    
    @Override
    public final int getLayerType() {
        // Fixed at 1, whatever layer type TileProvider gave the group.
        return 1;
    }
    
    @Override
    public final String getDescription() {
    	// With a temperature label of F this returns "Temperature (F)".
    	return getLabel(0);
    }

    @Override
    public final void update() {
        
    }
    
    @Override
	public final boolean isAvailable() {
		// This layer always reports itself unavailable.
		return false;
	}
}
