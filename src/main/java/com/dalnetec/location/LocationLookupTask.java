/*
 * Looks up the nearest weather station for one location on a background thread and fills its
 * station fields. doInBackground fetches a station list through ServiceClient into a
 * StationXmlParser, then picks the station closest to the location's coordinates. The same
 * location object is returned whether or not a station was found, and onPostExecute passes it on
 * the UI thread to the listener, if one is set.
 */
package com.dalnetec.location;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.service.ServiceClient;
import com.dalnetec.units.AppUtils;

import java.net.URI;

public final class LocationLookupTask extends AsyncTask {

	private ResultListener listener;
	
	public final void setListener(ResultListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected final Object doInBackground(Object[] args) {
		// The cast needs execute to be given a SavedLocation[]; only its first element is used.
		SavedLocation location = ((SavedLocation[])args)[0];
		StationXmlParser stationParser = new StationXmlParser();
		Bundle bundle = new Bundle();
		bundle.putInt("content_type", 1);
		URI uri = CacheEndpoint.getInstance().buildUri(AppUtils.buildStationsUrl(location), "");
		ServiceClient client = new ServiceClient();
		client.request(uri, bundle, stationParser);
		StationInfo info = stationParser.findNearestStation(location.getLatitude(), location.getLongitude());
		if (info != null) {
			location.setStationId(info.getStationId());
			location.setStationName(info.getStationName());
			// The expiry field takes the lookup time, and SavedLocation.isStale reports stale six
			// hours after it.
			location.setStationExpireTime(System.currentTimeMillis());
			location.setTimezone(info.getTimezone());
		}
		return location;
	}
	
	@Override
	protected final void onPostExecute(Object location) {
		if (listener != null) {
			listener.onResult((SavedLocation)location);
		}
	}

}
