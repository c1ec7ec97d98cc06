package com.dalnetec.network;

/**
 * A simple callback interface.
 */
public interface CompletionCallback {
    /**
     * NetworkPollingTask calls this once the device is online.
     */
    public void onComplete();
}
