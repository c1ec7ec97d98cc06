/*
 * AsyncTask that takes a share URL and runs a GET on the application's shared HTTP client in
 * doInBackground. The resulting ShareResult goes to the listener set with setCallback.
 */
package com.dalnetec.units;

import android.os.AsyncTask;
import android.util.Log;

import com.dalnetec.DCIApplication;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Asks the redirect host for the short link of a share URL. The link is the first line of the
 * response body; when the request fails the share URL itself is used. The callback is not called
 * once the task is cancelled.
 */
public final class ShareTask extends AsyncTask<String, Void, ShareResult> {
	private ShareListener callback = null;

	public final void setCallback(ShareListener callback) {
		this.callback = callback;
	}

	@Override
	protected ShareResult doInBackground(String... urls) {
		// Only the first argument is used.
		String url = urls[0];
		String link = null;
		try {
			HttpResponse response = DCIApplication.getHttpClient().execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			// Reading the body also releases the connection.
			String body = (entity != null) ? EntityUtils.toString(entity, "UTF-8") : null;
			// A non-200 reply or a missing entity leaves link null, so the share URL is used
			// instead.
			if (response.getStatusLine().getStatusCode() == 200 && body != null) {
				link = body.trim();
				int end = link.indexOf('\n');
				if (end >= 0) {
					link = link.substring(0, end).trim();
				}
			}
		} catch (Exception e) {
			Log.w("ShareTask", "short link request failed: " + e);
		}
		// A body made only of whitespace trims to "" and also falls back to the share URL.
		if (link == null || link.length() == 0) {
			link = url;
		}
		return new ShareResult(link);
	}

	@Override
	protected void onPostExecute(ShareResult result) {
		// onPostExecute runs on the main thread, so the listener is called there.
		if (!isCancelled() && callback != null) {
			callback.onUpdate(result);
		}
	}
}
