/*
 * Callback that receives one SavedLocation when a result is ready.
 */
package com.dalnetec.location;

public interface LocationResultListener
{

    void onResult(SavedLocation location);
}
