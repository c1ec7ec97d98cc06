/*
 * Callback MainHeader invokes on each refresh press, after closing the location list.
 */
package com.dalnetec;

public interface RefreshListener {
    void onRefresh();
}
