/*
 * Runs a location search on a background thread against a remote geocoding service and returns a
 * PoiParser whose results list holds SavedLocation matches without duplicates. doInBackground
 * passes the terms to search, which builds an XML request and parses the reply with GeocodeParser.
 * A US zip code such as 55343 or 55343-1234 is sent as a postcode query, and each match carrying
 * that code is replaced by a reverse geocoded address for its coordinates. Any other term is sent
 * as typed, and only duplicates are dropped.
 */
package com.dalnetec.location;

import android.location.Address;
import android.os.Bundle;

import com.dalnetec.service.ServiceClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Task to search for locations by a search term or a US zip code.
 * @see ResultTask
 * 
 */
public final class AddressSearchTask extends ResultTask {
	/**
	 * Five digits with an optional four-digit extension, for example "55343-1234". The anchors
	 * make "55343 Main St" fail the match, so it is sent as a plain term.
	 */
	private String zipPattern = "^\\d{5}(-\\d{4})?$";
	private String ukPostcodePattern = "^[ABCEGHJ-NPRSTVXY]{1}\\d{1}[ABCEGHJ-NPRSTV-Z]{1}[ ]?\\d{1}[ABCEGHJ-NPRSTV-Z]{1}\\d{1}$";
	
	/**
	 * Makes one blocking reverse lookup. If the parser sets no address, an empty US-locale Address
	 * is created instead. The coordinates always come from the arguments, not from the response.
	 */
	private static Address reverseGeocode(double latitude, double longitude) {
		ReverseGeocodeParser outParser = new ReverseGeocodeParser();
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
			// A URI that cannot be built becomes an unchecked exception, which ends
			// doInBackground.
			throw new RuntimeException(e);
		}
		Bundle extras = new Bundle();
		extras.putInt("content_type", 1);
		client.request(uri, extras, outParser);
		if (outParser.address == null)
			outParser.address = new Address(Locale.US);
		outParser.address.setLatitude(latitude);
		outParser.address.setLongitude(longitude);
		return outParser.address;
	}
	
	/**
	 * Only terms[0] is used, and it is trimmed first. An empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private PoiParser search(String... terms) {
		
		String term = terms[0].trim();
		
		Pattern p = Pattern.compile(zipPattern);
		Matcher m = p.matcher(term);
		boolean matchZip = m.find();
		
		ServiceClient client = new ServiceClient();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		// Build up request parameters
		nameValuePairs.add(new BasicNameValuePair("format", "xml"));
		nameValuePairs.add(new BasicNameValuePair("addressdetails", "1"));
		nameValuePairs.add(new BasicNameValuePair("limit","40"));
		// For example, "55343" is sent as q=postcode,55343,us, which pins the search to US
		// postcodes.
		if(matchZip)
			nameValuePairs.add(new BasicNameValuePair("q", "postcode," + term + ",us"));
		else
			nameValuePairs.add(new BasicNameValuePair("q", term));
		
		String queryString = URLEncodedUtils.format(nameValuePairs, HTTP.UTF_8);
		
		// Build up request URI
		URI uri = null;
		try {
			uri = URIUtils.createURI("http", "open.mapquestapi.com", 80, "nominatim/v1/search", queryString, null);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
		GeocodeParser inParser = new GeocodeParser();
		inParser.query = terms[0].trim();
		inParser.results = new LinkedList<SavedLocation>();

		Bundle extras = new Bundle();
		extras.putInt("content_type", 1);
		client.request(uri, extras, inParser);
		
		// For a zip code search, every match carrying that zip code is
		// reverse geocoded to fill in its city and state
		if(matchZip && (inParser.results.size() > 0)){
			LinkedList<SavedLocation> buffResults = new LinkedList<SavedLocation>();
			
			Iterator<SavedLocation> sliter = inParser.results.iterator();
			while(sliter.hasNext()){
				SavedLocation match = sliter.next();
				if((match.getPostalCode() != null) && (match.getPostalCode().contains(term))){
					
					Address address = reverseGeocode(match.getLatitude(), match.getLongitude());
					SavedLocation location = new SavedLocation(address);
					if (!buffResults.contains(location))
						buffResults.add(location);
				}
			}
			inParser.results = buffResults;
		} else {			
			//filter out duplicate results
			LinkedList<SavedLocation> removeDups = new LinkedList<SavedLocation>();
			Iterator<SavedLocation> slIter = inParser.results.iterator();
			while(slIter.hasNext()){
				SavedLocation checkLoc = slIter.next();
				if(!removeDups.contains(checkLoc))
					removeDups.add(checkLoc);
			}
			inParser.results = removeDups;
		}
		return inParser;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// The caller must pass a String array. LocationSearchActivity passes a single-element
		// array holding the query.
		return search((String[]) params);
	}
	
}
