/*
 * HTTP front end for the service layer. Every public entry point ends in fetch, which runs a GET
 * on the application's shared client and lets the ResponseBase parse the reply or record the
 * failure.
 */
package com.dalnetec.service;

import android.os.Bundle;

import com.dalnetec.DCIApplication;
import com.dalnetec.response.ResponseBase;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Fetches URIs with the shared HTTP client and hands each response to a ResponseBase. Holds no
 * state, so one instance may be used from several threads.
 */
public final class ServiceClient {

	public ServiceClient() {
	}

	/**
	 * Feeds the response of every URI into the one result. Returns 200 when at least one URI gave
	 * 200, otherwise -1 (also on any error), so the caller does not store the result.
	 */
	public int execute(URI[] uris, Bundle extras, ResponseBase result) {
		// Starts at -1, so an empty array or a run in which no URI answers 200 returns -1.
		int status = -1;
		for (URI uri : uris) {
			int code = fetch(uri, extras, result);
			// Stops at the first failed fetch and leaves the remaining URIs unrequested. For
			// example, results of 200, -1, 200 return -1 after only two requests.
			if (code == -1) {
				return -1;
			}
			// A non-200 status such as 404 does not end the loop; it simply does not raise status.
			if (code == HttpStatus.SC_OK) {
				status = HttpStatus.SC_OK;
			}
		}
		return status;
	}

	public int execute(URI uri, Bundle extras, ResponseBase result) {
		return fetch(uri, extras, result);
	}

	public int request(URI uri, Bundle extras, ResponseBase result) {
		return fetch(uri, extras, result);
	}

	/**
	 * Returns the HTTP status, or -1 when the request or the parsing failed; the error is recorded
	 * in the result. The response entity is always consumed so the connection goes back to the pool.
	 */
	public int fetch(URI uri, Bundle extras, ResponseBase result) {
		HttpResponse response = null;
		try {
			response = DCIApplication.getHttpClient().execute(new HttpGet(uri));
			result.handleResponse(response, extras);
			// The status is read after handleResponse, so a parsing exception goes to the catch
			// and yields -1 even when the server replied 200.
			return response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			result.recordError(e, "Error fetching " + uri + ": " + e);
			return -1;
		} finally {
			if (response != null) {
				EntityUtils.consumeQuietly(response.getEntity());
			}
		}
	}
}
