/*
 * Comparator that orders NameValuePair query parameters. An argument of any other type makes the
 * cast throw ClassCastException.
 */
package com.dalnetec.map;

import java.util.Comparator;

import org.apache.http.NameValuePair;

final class ParamNameComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        NameValuePair first = (NameValuePair)lhs;
        NameValuePair second = (NameValuePair)rhs;
        // Only names are compared, ignoring case; parameters with the same name tie.
        return String.CASE_INSENSITIVE_ORDER.compare(first.getName(), second.getName());
    }
}
