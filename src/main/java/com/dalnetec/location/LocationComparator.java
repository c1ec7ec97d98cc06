/*
 * Orders SavedLocation objects by ascending getSortOrder value, for sorting lists of saved
 * locations.
 */
package com.dalnetec.location;

import java.util.Comparator;

final class LocationComparator
    implements Comparator
{

    private SavedLocationManager manager;

    LocationComparator(SavedLocationManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final int compare(Object first, Object second)
    {
        SavedLocation firstLocation = (SavedLocation)first;
        SavedLocation secondLocation = (SavedLocation)second;
        if (firstLocation.getSortOrder() > secondLocation.getSortOrder())
        {
            return 1;
        }
        // Returns -1 when the first sorts lower and 0 on a tie; for example, orders 2 and 5 give
        // -1.
        return secondLocation.getSortOrder() <= firstLocation.getSortOrder() ? 0 : -1;
    }
}
