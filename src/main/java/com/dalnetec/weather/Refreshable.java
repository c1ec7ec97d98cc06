package com.dalnetec.weather;

/**
 * This interface allows classes to provide a trigger for refreshing their data
 */
public interface Refreshable {

    /**
     * Refreshes any data used by the class that implements this interface
     */
    public void refresh();

}
