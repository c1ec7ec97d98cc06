/*
 * Mutable holder for one SavedLocation, null until a caller assigns the package-visible field.
 */
package com.dalnetec;

import com.dalnetec.location.SavedLocation;

public final class LocationHolder {
    SavedLocation location;
}
