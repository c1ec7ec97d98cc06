/*
 * Background task that polls until the device has a connection and an HTTP request to the cache
 * host succeeds, or a timeout passes. pollUntilOnline retries with a growing delay, doInBackground
 * checks once more after a timeout, and onPostExecute calls the CompletionCallback on the UI
 * thread only when online. The task then drops its context and listener references.
 */
package com.dalnetec.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.dalnetec.DCIApplication;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * An asynchronous task that waits for a network connection and notifies a callback once online.
 */

public final class NetworkPollingTask extends AsyncTask {
    private static String TAG = "NetworkPollingTask";

    private CompletionCallback listener;
    private long timeoutMs;
    private Context context;

    private  NetworkPollingTask(Context context, CompletionCallback listener) {
        this.context = context;
        this.listener = listener;
        this.timeoutMs = 60000;
    }

    public NetworkPollingTask(Context context, CompletionCallback listener, byte unused) {
        this(context, listener);
    }

    /**
     * The delay goes 250, 500, 1000 ms and then stays at 1000. time adds each planned delay, so
     * three failed checks count as 1750 ms. Returns 1 only if the check succeeded before time
     * reached timeoutMs.
     */
    private Integer pollUntilOnline() {
        int delay = 250;
        int time = 0;

        while (!isOnline(context) && time < timeoutMs) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException x) {
                // ignore and keep polling
            }

            time += delay;
            if (delay < 1000) {
                delay *= 2;
                if (delay >= 1000) {
                    delay = 1000;
                }
            }
        }

        return time < timeoutMs ? 1 : 0;
    }

    /**
     * Online here needs an active connected network and a GET to the cache host that returns any
     * response. Any exception, including a failed connection, counts as offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            try {
                URI uri = new URI("http://cache.weather.example");
                HttpGet req = new HttpGet(uri);

                HttpResponse resp = DCIApplication.getHttpClient().execute(req);
                // Consuming the entity releases the connection back to the shared client.
                EntityUtils.consumeQuietly(resp.getEntity());
                return (resp.getStatusLine().getStatusCode() != -1);
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // After a timeout one last check is made, so a connection that comes up right at the limit
        // still counts.
        return (pollUntilOnline() == 1 || isOnline(context)) ? 1 : 0;
    }

    @Override
    public final void onPostExecute(Object result) {
        Integer online = (Integer)result;

        if (online == 1) {
            listener.onComplete();
        }

        // Cleared so the finished task no longer holds the context or the listener.
        context = null;
        listener = null;
    }
}
