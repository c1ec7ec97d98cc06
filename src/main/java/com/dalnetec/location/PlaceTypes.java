package com.dalnetec.location;

import java.util.HashSet;

/**
 * Set of place tag names. A new instance already holds these seven entries.
 */
final class PlaceTypes extends HashSet<String> {
    PlaceTypes() {
        add("city");
        add("administrative");
        add("suburb");
        add("village");
        add("town");
        add("postcode");
        add("hamlet");
    }
}
