/*
 * Parses a station list XML response into ScoredEntry objects. parse walks the pull parser's
 * events until the end of the document, and every start tag named "station" adds one entry built
 * from its name, lat, lon, priority and identifier attributes. The list is only created when the
 * first station is found, so getStations returns null when none were seen. An IO or XML error is
 * printed and ends the walk, keeping the entries already read.
 */
package com.dalnetec.location;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.dalnetec.response.ResponseBase;
import com.dalnetec.response.XmlResponseHandler;

final public class StationListParser extends ResponseBase implements XmlResponseHandler {

	/**
	 * Null until the first station tag; entries keep document order.
	 */
	private List stations = null;

	@Override
	public final void handleResponse(HttpResponse response, Bundle reqParams) {
		super.handleResponse(response, reqParams);
	}

	@Override
	public final void parse(XmlPullParser parser) {
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					// Tags with any other name are skipped, but parsing continues inside them.
					if(parser.getName().equals("station")) {
						String name = parser.getAttributeValue(null, "name");
						float lat = Float.parseFloat(parser.getAttributeValue(null, "lat"));
						float lon = Float.parseFloat(parser.getAttributeValue(null, "lon"));
						int priority = Integer.parseInt(parser.getAttributeValue(null, "priority"));
						// The "identifier" attribute is the station id.
						String stationId = parser.getAttributeValue(null, "identifier");
						ScoredEntry se = new ScoredEntry(name, lat, lon, priority, stationId);
						if (stations == null) {
							stations = new ArrayList();
						}
						stations.add(se);
					}

				}
				// Advancing here, for every event type, is what moves the loop toward
				// END_DOCUMENT.
				eventType = parser.next();
			}
		}  catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	//  METHODS PECULIAR TO THIS IMPLEMENTATION

	public final List getStations() {
		return stations;
	}

}
