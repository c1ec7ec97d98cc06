/*
 * AsyncTask that builds a URI from its endpoint, a path from getUrl and a sorted query, then
 * creates a response object of the given class by reflection and lets ServiceClient fill it on the
 * background thread. On the UI thread it logs whatever the response recorded. Subclasses override
 * getUrl to supply the path.
 */
package com.dalnetec.network.request;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dalnetec.network.ServiceEndpoint;
import com.dalnetec.response.ResponseBase;
import com.dalnetec.service.ServiceClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.client.utils.URLEncodedUtils;

public class RequestTask extends AsyncTask {
    private static int sequence = 0;
    private final ServiceClient client = new ServiceClient();

    private ServiceEndpoint endpoint;
    private Class responseClass;
    private Handler handler;
    private Set params = new HashSet();

    private static int requestCount = 0;
    private static List pendingRequests = new LinkedList();

    private static final Comparator PARAM_ORDER = new ParamNameComparator();

    private RequestTask(ServiceEndpoint endpoint, Class responseClass) {
        this.endpoint = endpoint;
        this.responseClass = responseClass;
        this.params.addAll(new ArrayList());
    }

    public RequestTask(ServiceEndpoint endpoint, Class responseClass, byte unused) {
        this(endpoint, responseClass);
    }

    /**
     * responseClass needs an accessible no-argument constructor; reflection failures become a
     * RuntimeException naming the class.
     */
    private ResponseBase createResponse() {

        try {
            return (ResponseBase)responseClass.newInstance();

        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unable to create instance of " + responseClass, e);

        } catch (InstantiationException e) {
            throw new RuntimeException("Unable to create instance of " + responseClass, e);
        }
    }

    public String getUrl() {
        return "";
    }

    /**
     * Sorting by name makes the same set of parameters always give the same query string, whatever
     * the HashSet order; names "b" and "A" come out as A first, then b.
     */
    public final String buildQuery() {
        ArrayList list = new ArrayList(params);
        Collections.sort(list, PARAM_ORDER);
        return URLEncodedUtils.format(list, "UTF-8");
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Runs on the background thread. It builds the URI, lets the client fill the response
        // object, and hands that object to onPostExecute.
        URI uri = endpoint.buildUri(getUrl(), buildQuery());
        ResponseBase response = createResponse();
        Bundle extras = new Bundle();
        // the response classes used here parse XML
        extras.putInt("content_type", 1);
        client.execute(uri, extras, response);
        return response;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        ResponseBase response = (ResponseBase)result;

        // Logs only when the response recorded a log, and passes the recorded error along when
        // there is one.
        if (response.hasLog()) {
            if (response.getError() == null) {
                Log.e("Request", response.getLog());
            } else {
                Log.e("Request", response.getLog(), response.getError());
            }
        }
    }
}
