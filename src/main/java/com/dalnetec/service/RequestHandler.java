package com.dalnetec.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs on the service's HandlerThread. Up to 10 requests run at once, and the rest wait in the
 * unbounded queue.
 */
final class RequestHandler extends Handler {

	private LinkedBlockingQueue queue = new LinkedBlockingQueue();
	/**
	 * Core size equals max size, so the 500 ms keep-alive does not retire these threads.
	 */
	ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 10, 500, TimeUnit.MILLISECONDS, queue);
	private ContentService service;
	
	public RequestHandler(ContentService service, Looper looper) {
		super(looper);
		this.service = service;
	}
	
	// what 0 queues a task for the intent, what 1 removes the queued task for the intent's data
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0) {
	        String message = "Handling Request " + ((Intent)msg.obj).getData().toString();

			final IntentTask task = new IntentTask(service, (Intent) msg.obj);
			// execute, not submit, so the queue holds the task itself and a cancel can find it
			executor.execute(task);

		} else if (msg.what == 1) {
			String message = "Canceling Request " + ((Intent)msg.obj).getData().toString();
			final Object data = ((Intent)msg.obj).getData();
			this.queue.removeIf(queued -> queued.equals(data));
		}
	}
}
