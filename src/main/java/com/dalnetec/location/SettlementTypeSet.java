/*
 * A string set prefilled with seven settlement place types, postcode among them.
 */
package com.dalnetec.location;

import java.util.HashSet;

final class SettlementTypeSet extends HashSet<String> {
    SettlementTypeSet() {
        add("city");
        add("administrative");
        add("suburb");
        add("village");
        add("town");
        add("postcode");
        add("hamlet");
    }
}
