package com.dalnetec.service;

import android.content.Intent;

/**
 * One request per task; the executor runs handleIntent on a pool thread.
 */
final class IntentTask implements java.lang.Runnable {
	
	
	private ContentService service;
	private Intent intent;
	
	public IntentTask (final ContentService service, final Intent intent) {
		this.service = service;
		this.intent = intent;
	}
	
	// compares the intent's data with the other object's string form
	@Override
	public final boolean equals(Object obj) {
		String ownKey = intent.getData().toString();
		String otherKey = obj.toString();
		return ownKey.equals(otherKey);
	}

	@Override
	public final void run() {
		// Exceptions thrown here are dropped, so they do not end the pool thread.
		try {
			service.handleIntent(intent);
		} catch (Throwable t) {
		}
	}
	
	
}
