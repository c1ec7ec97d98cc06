/*
 * Callback for objects told when the selected location's almanac changes.
 */
package com.dalnetec.weather;

import com.dalnetec.almanac.Almanac;

public interface AlmanacListener 
{
    public abstract void onAlmanacChanged(Almanac almanac);
}
