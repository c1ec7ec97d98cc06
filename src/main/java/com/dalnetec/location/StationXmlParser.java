/*
 * Reads station elements from an XML response into a list and picks the closest station that has
 * currents. parse adds one StationInfo per station start tag, built from that tag's attributes.
 * findNearestStation then compares distances from AppUtils.haversineKm to a given point. Nothing
 * clears the list, so it grows across parse calls.
 */
package com.dalnetec.location;

import android.os.Bundle;

import com.dalnetec.response.ResponseBase;
import com.dalnetec.response.XmlResponseHandler;
import com.dalnetec.units.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StationXmlParser extends ResponseBase implements XmlResponseHandler {
	/**
	 * Filled by parse and read by findNearestStation. It starts empty, so a search made before any
	 * parse returns null.
	 */
	private final List<StationInfo> stations = new ArrayList<StationInfo>();

	// Returns the closest station that has currents, or null if there is none
	public final StationInfo findNearestStation(float latitude, float longitude) {
		float minDist = Float.MAX_VALUE;
		StationInfo selectedStation = null;
		for (StationInfo station : stations) {
			if (station.hasCurrents()) {
				float dist = AppUtils.haversineKm(latitude, longitude, station.getLatitude(), station.getLongitude());
				// Because the comparison is strict, the earlier station in the list wins when two
				// are equally far away.
				if (dist < minDist) {
					minDist = dist;
					selectedStation = station;
				}
			}
		}
		return selectedStation;
	}
	
	@Override
	public final void handleResponse(HttpResponse response, Bundle extras){
		super.handleResponse(response, extras);
	}
	
	@Override
	public final void parse(XmlPullParser parser) {
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("station")) {
						String name = parser.getAttributeValue(null, "name");
						// Only the value 1 counts as having currents; any other number counts as
						// false.
						boolean hasCurrents = Integer.parseInt(parser.getAttributeValue(null, "has_currents")) == 1;
						float latitude = Float.parseFloat(parser.getAttributeValue(null, "lat"));
						float longitude = Float.parseFloat(parser.getAttributeValue(null, "lon"));
						String tz = parser.getAttributeValue(null, "timezone");
						String stationId = parser.getAttributeValue(null, "ident");
						StationInfo station = new StationInfo(name, hasCurrents, latitude, longitude, tz, stationId);
						this.stations.add(station);
					}
				}
				// Steps past every event, including text and end tags, until the document ends.
				eventType = parser.next();
			} // end while
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
}
