/*
 * Orders NameValuePair objects by name, ignoring case and not looking at values, so
 * RequestTask.buildQuery can emit parameters in a stable order.
 */
package com.dalnetec.network.request;

import java.util.Comparator;

import org.apache.http.NameValuePair;

final class ParamNameComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        NameValuePair p1 = (NameValuePair)o1;
        NameValuePair p2 = (NameValuePair)o2;
        return String.CASE_INSENSITIVE_ORDER.compare(p1.getName(), p2.getName());
    }
}
