/*
 * Tracks the end of one ContentService request. When a result arrives for its URI, it removes the
 * path from ContentRequester's shared in-flight set and stops the service once that set is empty.
 */
package com.dalnetec.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Result receiver attached to each request. With a null handler, onReceiveResult runs on the
 * thread that calls send.
 */
final class FetchResultReceiver extends ResultReceiver {
	
	private Uri uri;
	private Context context;

	FetchResultReceiver(final Uri uri, final Context context) { 
		super(null);
		this.uri = uri;
		this.context = context;
	}
	
	// stops the service once no request is pending
	@Override
	protected final void onReceiveResult(final int resultCode, final Bundle resultData) {
		// The path is cleared whatever the result code, so the same path can be requested again.
		ContentRequester.fetching.remove(uri.getPath());
		// Checked after the removal, so the last outstanding request is the one that stops the
		// service. Any request still pending keeps the service running.
		if (ContentRequester.fetching.isEmpty()) {
            context.stopService(new Intent(context, ContentService.class));
		}
	}
	
}
