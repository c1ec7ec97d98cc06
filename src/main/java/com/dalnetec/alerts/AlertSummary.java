/*
 * Holds one station's parsed severe-weather alerts together with per-type counts, and moves them
 * between XML, the content provider and memory. parse builds the list and counts from a pull
 * parser. applyTo replaces the station's stored alert rows and then writes a summary row.
 * restoreFrom reads the counts back from that summary row and rebuilds the list from the alert
 * rows.
 */
package com.dalnetec.alerts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.dalnetec.DCIApplication;
import com.dalnetec.location.StationResponseHandler;
import com.dalnetec.response.XmlResponseHandler;
import com.dalnetec.weather.AlertColumns;
import com.dalnetec.weather.SevereContract;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlertSummary extends StationResponseHandler implements XmlResponseHandler {
	/**
	 * Starts as an immutable empty list, so getAlerts does not return null before parse or
	 * restoreFrom runs.
	 */
	private List alerts = Collections.emptyList();
	private int advisoryCount = 0;
	private int otherCount = 0;
	private int warningCount = 0;
	private int watchCount = 0;
	
	@Override
	public final ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		// applyTo sets the numeric station id before calling this.
		values.put("location_id", locationId);
		values.put("expires", getExpiry());
		values.put("number_of_advisories", advisoryCount);
		values.put("number_of_others", otherCount);
		values.put("number_of_warnings", warningCount);
		values.put("number_of_watches", watchCount);
		return values;
	}
	
	/**
	 * Scans the list linearly by code. Alerts without a code are skipped, and null is returned
	 * when none match.
	 */
	public final SevereAlert findAlertById(String alertId) {
		for(Iterator i = alerts.iterator(); i.hasNext();) {
			SevereAlert alert = (SevereAlert)i.next();
			if(alert.getCode() != null && alert.getCode().equals(alertId)) {
				return alert;
			}
		}
		return null;
	}

	@Override
	public final void applyTo(ContentResolver resolver) {

		// Throws NumberFormatException if the station id is not numeric. Deleting first keeps
		// alerts from an earlier fetch for this location from surviving next to the new ones.
		locationId = Integer.parseInt(stationId);

		resolver.delete(ContentUris.withAppendedId(AlertColumns.alertsUri, locationId), null, null);

		for(Iterator i = alerts.iterator(); i.hasNext();) {
			SevereAlert alert = (SevereAlert)i.next();
			alert.setLocationId(locationId);
			alert.applyTo(resolver);
		}

		resolver.insert(SevereContract.contentUri, toContentValues());
	}
	
	@Override
	public final void restoreFrom(ContentResolver resolver, Cursor cursor) {
		
		// Only the first summary row is read. With an empty cursor nothing changes, including the
		// alert list.
		if(cursor.moveToFirst()) {
			locationId = cursor.getInt(cursor.getColumnIndex("location_id"));
			expiresAt = cursor.getLong(cursor.getColumnIndex("expires"));
			advisoryCount = cursor.getInt(cursor.getColumnIndex("number_of_advisories"));
			otherCount = cursor.getInt(cursor.getColumnIndex("number_of_others"));
			warningCount = cursor.getInt(cursor.getColumnIndex("number_of_warnings"));
			watchCount = cursor.getInt(cursor.getColumnIndex("number_of_watches"));

			ContentResolver appResolver = DCIApplication.getResolver();
			
			Cursor alertCursor = appResolver.query(ContentUris.withAppendedId(AlertColumns.alertsUri, locationId),
										null, null, null, null);

			alerts = new LinkedList();

			if(alertCursor.moveToFirst()) {
				do {
					SevereAlert alert = new SevereAlert();
					alert.restoreFrom(resolver, alertCursor);
					alerts.add(alert);
				} while(alertCursor.moveToNext());
			}
			alertCursor.close();
		}
	}


	@Override
	public final void parse(XmlPullParser parser) {
		// Counts and list are reset so a second parse does not add to the first. For example,
		// alerts typed WARNING, WARNING, ADVISORY and STATEMENT give two warnings, one advisory
		// and one other.
		advisoryCount = 0;
		otherCount = 0;
		warningCount = 0;
		watchCount = 0;
		alerts = new LinkedList();
		try {
			for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				if(eventType == XmlPullParser.START_TAG && parser.getName().equals("Severe")) {
					SevereAlert alert = new SevereAlert(parser);
					switch(alert.getAlertType()) {
						case WARNING: ++warningCount; break;
						case WATCH: ++watchCount; break;
						case ADVISORY: ++advisoryCount; break;
						default: ++otherCount; break;
					}
					// Every alert gets the summary's expiry, so they all expire together.
					alert.setExpiry(getExpiry());
					alerts.add(alert);
				}
			}
		} catch(XmlPullParserException pullParserException) {
			// Checked parser and I/O errors are rethrown unchecked. A failed parse therefore
			// leaves whatever list and counts were built before the error.
			throw new RuntimeException(pullParserException);
		} catch(IOException ioException) {
			throw new RuntimeException(ioException);
		}
	}

	public final List getAlerts() {
		return alerts;
	}

	public final int getWarningCount() {
		return warningCount;
	}

	public final int getWatchCount() {
		return watchCount;
	}
	
	public final boolean hasWarningsOrWatches() {
		// True when at least one watch or warning was counted; advisories and others do not count.
		return (watchCount + warningCount) > 0;
	}

	@Override
	public final boolean hasLog() {
		return super.hasLog();
	}
}
