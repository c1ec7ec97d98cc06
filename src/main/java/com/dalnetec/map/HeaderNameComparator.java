package com.dalnetec.map;

import java.util.Comparator;

import org.apache.http.NameValuePair;

final class HeaderNameComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        NameValuePair nvp1 = (NameValuePair)lhs;
        NameValuePair nvp2 = (NameValuePair)rhs;
        // Only names are compared, ignoring case; headers with the same name tie.
        return String.CASE_INSENSITIVE_ORDER.compare(nvp1.getName(), nvp2.getName());
    }
}
