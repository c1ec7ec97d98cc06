package com.dalnetec.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import com.dalnetec.alerts.AlertSummary;
import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.network.ServiceEndpoint;
import com.dalnetec.forecast.ForecastGraphs;
import com.dalnetec.response.ResponseBase;

import java.net.URI;
import java.util.HashMap;

/**
 * Started service that runs each request intent on a pool thread, parses the response into the
 * class mapped for its kind, and writes it to the content resolver.
 */
public class ContentService extends Service {
	

	// maps the first path segment of a request to the response class that handles it
	private final HashMap<String, Class<?>> serviceClasses = new HashMap<String, Class<?>>();

    private RequestHandler handler;
    private ServiceClient fetcher;
    
    /**
     * Runs on a pool thread. It needs the content path extra and a data Uri whose first segment is
     * a key of serviceClasses. STOPPED is broadcast only once the try block is entered.
     */
    protected final void handleIntent(Intent input) {    	
    	sendBroadcast(new Intent("com.dalnetec.action.STARTED"));
    	Bundle extras = input.getExtras();
       	Uri dataUri = input.getData();

    	// build the URI array from the content paths
    	ServiceEndpoint endPoint = CacheEndpoint.getInstance();
    	String[] contentPaths = input.getStringArrayExtra("com.dalnetec.mycast.ContentUrlPath");
    	URI[] uris = new URI[contentPaths.length];
    	for (int i = 0; i < contentPaths.length; ++i) {
    		uris[i] = endPoint.buildUri(contentPaths[i], "");
    	}
    	
    	int status = -1;
    	try {        
	    	// The mapped class must have a public no-argument constructor. An unmapped first
	    	// segment makes get() return null, which throws NullPointerException here.
	    	ResponseBase result = (ResponseBase) serviceClasses.get(dataUri.getPathSegments().get(0)).newInstance();
	    	status = fetcher.execute(uris, extras, result);
	    	String message = "resultCode = " + status + " for " + uris[0].toString();
	        
	    	// a result code of -1 skips writing to the content resolver
	    	if (status != -1) {
		        result.applyTo(getContentResolver());
	    	}
	        
    	} catch (IllegalAccessException e) {
    		throw new RuntimeException(e);
    	} catch (java.lang.InstantiationException e) {
    		throw new RuntimeException(e);
    	} finally {
	    	// if the intent has a ResultReceiver on it, send the result back
	    	ResultReceiver receiver = input.getParcelableExtra("com.dalnetec.service.ResultReceiver");
	    	// ContentRequester always attaches one. It clears the path and may stop the service,
	    	// so it is sent even when status is -1 or storing the result threw.
	    	if (receiver != null) {
	            receiver.send(status, new Bundle());
	        }
	        sendBroadcast(new Intent("com.dalnetec.action.STOPPED"));
	    }
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	 @Override
     public void onCreate() {
           super.onCreate();
           // Message handling runs on this thread, not the main thread. The handler only hands the
           // work to its executor.
           HandlerThread thread = new HandlerThread("Handler Thread");
           thread.start();
    
           Looper looper = thread.getLooper();
           handler = new RequestHandler(this, looper);
    
           // initialize the fetcher 
           fetcher = new ServiceClient();
           
           // Keys must match the first path segment of the Uris built by ContentRequester.
           serviceClasses.put("almanacs", com.dalnetec.almanac.Almanac.class);
           serviceClasses.put("currents", com.dalnetec.currents.CurrentConditions.class);
           serviceClasses.put("currents_archive", com.dalnetec.currents.CurrentsCache.class);
           serviceClasses.put("forecasts", com.dalnetec.forecast.Forecast.class);
           serviceClasses.put("graphs", ForecastGraphs.class);
           serviceClasses.put("severe", AlertSummary.class);
           
     }

     @Override
     public void onDestroy() {
           super.onDestroy();
           // shutdownNow interrupts running fetches and drops queued ones.
           handler.getLooper().quit();
           handler.executor.shutdownNow();
     }

     @Override
     public void onStart(Intent intent, int startId) {
           // forwards to onStartCommand(intent, 0, startId)
           onStartCommand(intent, 0, startId);
     }

     @Override
     public int onStartCommand(Intent intent, int flags, int startId) {
           if (intent != null) {
               Message msg = handler.obtainMessage();
               msg.obj = intent;
               msg.arg1 = startId;
               // The intent must carry extras; 0 submits the request and 1 cancels it.
               // START_NOT_STICKY means a killed service is not restarted with a null intent.
               msg.what = intent.getExtras().getInt("intent_action");
               handler.sendMessage(msg);
           }
           return START_NOT_STICKY;
     }

}
