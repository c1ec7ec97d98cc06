/*
 * Turns a latitude and longitude into a SavedLocation with its nearest station, working on a
 * background thread. doInBackground reverse geocodes the point into an Address and wraps it in a
 * SavedLocation. It then fetches the station list built for that location and copies the nearest
 * station's id, name and time zone, plus a timestamp, into it. Both requests block the worker
 * thread.
 */
package com.dalnetec.location;

import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.service.ServiceClient;
import com.dalnetec.units.AppUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ReverseGeocodeTask extends AsyncTask<Double, Integer, Object> {
	
	private String providerName = "Nominatim";
	
	/**
	 * The address is created before the request so the parser can fill it in. doInBackground sets
	 * its coordinates afterwards.
	 */
	private static Address reverseGeocode(double latitude, double longitude) {
		ReverseGeocodeParser outParser = new ReverseGeocodeParser();
		outParser.address = new Address(Locale.US);
		ServiceClient client = new ServiceClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		// Build up request parameters
		nameValuePairs.add(new BasicNameValuePair("format", "xml"));
		nameValuePairs.add(new BasicNameValuePair("lat", Double.toString(latitude)));
		nameValuePairs.add(new BasicNameValuePair("lon", Double.toString(longitude)));
		String queryString = URLEncodedUtils.format(nameValuePairs, HTTP.UTF_8);
		
		// Build up request URI
		URI uri = null;
		try {
			uri = URIUtils.createURI("http", "open.mapquestapi.com", 80, "nominatim/v1/reverse", queryString, null);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}

		Bundle extras = new Bundle();
		extras.putInt("content_type", 1);
		client.request(uri, extras, outParser);
		return outParser.address;
	}

	@Override
	protected Object doInBackground(Double... params) {
		// params must hold the latitude first and the longitude second. With fewer than two
		// values, this throws ArrayIndexOutOfBoundsException.
		Double latitude = params[0];
		Double longitude = params[1];
		Address address = reverseGeocode(latitude, longitude);
		if (address == null){
			// Fall back to an address holding only the coordinates
			address = new Address(Locale.getDefault());
		}
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		SavedLocation location = new SavedLocation(address);
		
		// now look up the nearest station for the location
		ServiceClient client = new ServiceClient();
		StationXmlParser stationHandler = new StationXmlParser();
		Bundle extras = new Bundle();
		extras.putInt("content_type", 1);
		
		// The station list path comes from AppUtils.buildStationsUrl for this location and is
		// fetched through the cache endpoint.
		client.request(CacheEndpoint.getInstance().buildUri(AppUtils.buildStationsUrl(location), ""), extras, stationHandler);
		StationInfo station = stationHandler.findNearestStation(location.getLatitude(), location.getLongitude());
		// If no station has currents, the station fields stay unset and the location is still
		// returned.
		if (station != null){
			location.setStationId(station.getStationId());
			location.setStationName(station.getName());
			// The station expire time is stamped with the current time in milliseconds.
			location.setStationExpireTime(System.currentTimeMillis());
			location.setTimezone(station.getTimezone());
		}
			
		return location;
	}
	
}
