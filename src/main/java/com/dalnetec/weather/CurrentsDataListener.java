/*
 * Callback for code that wants to receive each new set of current conditions.
 */
package com.dalnetec.weather;

import com.dalnetec.currents.CurrentConditions;

public interface CurrentsDataListener {
    public void onCurrentsReceived(CurrentConditions currents);
}
