/*
 * Turns a content Uri, whose first path segment names a data kind and whose second is a station
 * id, into one or more server content paths, and starts ContentService with them. fetch records
 * the Uri path in the static fetching map before doing anything else, so a later fetch of the same
 * path returns at once unless it asks for a refresh. clearFetching empties the map so every path
 * can be fetched again. The intent also carries the station id, action 0, a numeric content type
 * and a FetchResultReceiver for the reply.
 */
package com.dalnetec.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.ResultReceiver;
import android.text.format.Time;

import com.dalnetec.map.MapTileMath;

import java.util.concurrent.ConcurrentHashMap;

final public class ContentRequester {
	// paths of the requests currently being fetched
	static ConcurrentHashMap fetching = new ConcurrentHashMap();
	
	private ContentRequester() {
	}

	public static void clearFetching() {
		fetching.clear();	
	}
	
	/**
	 * Requests information associated with Uri.
	 */
	public static void fetch(Context context, Uri uri) {

		boolean refresh = false;
		
		// Refresh is found by a substring test on the raw query, and it skips only the duplicate
		// check: the path is still recorded below.
		if (uri.getQuery() != null && uri.getQuery().contains("refresh=true")) { refresh = true; }
		// On ConcurrentHashMap, contains looks at values, not keys; each value is stored equal to
		// its key, so this tests whether the path is already recorded.
		if (!refresh && fetching.contains(uri.getPath())) {
			return;
		} else {
			fetching.put(uri.getPath(), uri.getPath());
		}
		
		String kind = null;
		String stationId = null;
		String[] contentPaths = null;
		
	
	    // A path with fewer than two segments throws IndexOutOfBoundsException here, before the
	    // kind is checked.
	    kind = uri.getPathSegments().get(0);
	    stationId = uri.getPathSegments().get(1);
	    
		if (kind.equals("severe")) {
			float lat = Float.parseFloat(uri.getQueryParameter("lat"));
			float lon = Float.parseFloat(uri.getQueryParameter("lon"));
			int level = 13;
			float tileWidth = 256;
			PointF projected = MapTileMath.projectLatLon(lat, lon, level);
			// Tiles are 256 units wide at level 13, and y is negated before dividing; a projected
			// point (1000, -600) gives tile (3, 2) and the path /wx/severe/13/3/2.xml, and floor
			// puts -10 in tile -1.
			int currentTileX = (int) Math.floor(projected.x / tileWidth);
			int currentTileY = (int) Math.floor(-projected.y / tileWidth);
			Point tile = new Point(currentTileX, currentTileY);
			
			StringBuffer buf = new StringBuffer();
			buf.append("/wx/severe/").append(level).append("/").append(tile.x).append("/").append(tile.y).append(".xml");
			contentPaths = new String[1];
			contentPaths[0] = buf.toString();
		} else if (kind.equals("currents")) {
			contentPaths = new String[1];
			StringBuffer buf = new StringBuffer();
			buf.append("/currents/icao/").append(stationId).append(".json");
			contentPaths[0] = buf.toString();
		} else if (kind.equals("currents_archive")) {
			Time today = new Time();
			today.set(System.currentTimeMillis());
	        today.normalize(true);
	        
	        // paths for today's and yesterday's archive
		    contentPaths = new String[2];
	        StringBuilder sb = new StringBuilder();
	        
	        sb.append("/archive/currents/").append(stationId).append("/").append(today.format("%Y")).append("/").append(today.format("%m")).append("/").append(today.format("%d")).append("/").append("data.xml");
	        contentPaths[0] = sb.toString();

	        sb.delete(0, sb.length());
	        
	        // Day 1 becomes day 0, which normalize turns into the last day of the previous month
	        // (of the previous year in January), so the second path is for yesterday.
	        --today.monthDay;
            today.normalize(true);
	        
	        
	        sb.append("/archive/currents/").append(stationId).append("/").append(today.format("%Y")).append("/").append(today.format("%m")).append("/").append(today.format("%d")).append("/").append("data.xml");
	        contentPaths[1] = sb.toString();

		} else if (kind.equals("forecasts")) {
			final StringBuilder sb = new StringBuilder();
			sb.append("/forecasts/icao/").append(stationId).append(".json");
			contentPaths = new String[1];
			contentPaths[0] = sb.toString();
		} else if (kind.equals("graphs")) {	
			final StringBuilder sb = new StringBuilder();
			sb.append("/graphForecasts/icao/").append(stationId).append(".json");
			contentPaths = new String[1];
			contentPaths[0] = sb.toString();
		} else if (kind.equals("almanacs")) {
			final StringBuilder sb = new StringBuilder();
			sb.append("/almanacs/icao/").append(stationId).append(".json");
			contentPaths = new String[1];
			contentPaths[0] = sb.toString();
		} else {
			throw new IllegalArgumentException("Unrecognized uri: " + uri.toString());
		} 

    	Intent intent = new Intent(context, ContentService.class);
    	intent.setData(uri);
    	intent.putExtra("com.dalnetec.mycast.ContentUrlPath", contentPaths); 
    	intent.putExtra("station_id", uri.getPathSegments().get(1));
    	// Action 0 is passed on by ContentService as the message's what, which makes
    	// RequestHandler queue an IntentTask for this intent.
    	final int INTENT_ADD = 0;
    	intent.putExtra("intent_action", INTENT_ADD);
    	int type = 0;
    	String dataType = uri.getPathSegments().get(0);
    	
    	// The severe and currents_archive kinds get type 1, all the others type 2.
    	if 		(dataType.equals("almanacs")) { type = 2; }
    	else if (dataType.equals("currents")) { type = 2; } 
    	else if (dataType.equals("currents_archive")) { type = 1; }
    	else if (dataType.equals("forecasts")) { type = 2; }
    	else if (dataType.equals("severe")) { type = 1; } 
    	else if (dataType.equals("graphs")) { type = 2; }
    	else { throw new IllegalArgumentException("Unrecognized data type: " + dataType); }

    	intent.putExtra("content_type", type);

    	final ResultReceiver receiver = new FetchResultReceiver(uri, context);
    	intent.putExtra("com.dalnetec.service.ResultReceiver", receiver);
    	context.startService(intent);
	}
}
