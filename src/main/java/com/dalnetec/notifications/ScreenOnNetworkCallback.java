/*
 * Completion callback used by the screen-on receiver after a network step finishes. On completion
 * it calls DCIScreenReceiver's static refresh method with the context it was built with.
 */
package com.dalnetec.notifications;

import android.content.Context;

import com.dalnetec.network.CompletionCallback;

final class ScreenOnNetworkCallback implements CompletionCallback {

    private DCIScreenReceiver receiver;
    private Context context;

    ScreenOnNetworkCallback(DCIScreenReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    /**
     * Refreshes only. Unlike the online screen-on path, it does not restart the refresh timer.
     */
    @Override
    public final void onComplete() {
        // clear the cached requests and refresh
        DCIScreenReceiver.refreshOnScreenOn(context);
    }

}
