/*
 * Models one location with its place names, coordinates, nearest weather station and sort order.
 * It is built either from a content-provider cursor row or from a geocoder Address, and is written
 * back through the content resolver with insertLocation, updateLocation, rename and delete, all
 * keyed on rowId. Station fields are filled later, and isStale uses the station expiry time to
 * tell when they need refreshing. equals and isSameLocation compare by place, while getDisplayName
 * and getRegionLabel build the text shown in lists.
 */
package com.dalnetec.location;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.text.TextUtils;

import com.dalnetec.DCIApplication;
import com.dalnetec.units.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

final public class SavedLocation {

	private float latitude;
	private float longitude;
	private String name = "";
	private String city = "";
	private String country = "";
	private String state = "";
	private String stationId;
	private String stationName;
	private String timezone;
	private int sortOrder;
	private String postalCode;
	/**
	 * Null until the location is read from a cursor or inserted; buildUri, and so update, rename
	 * and delete, need it set.
	 */
	private Integer rowId;
	/**
	 * Holds the time of the last station lookup; at 0, isStale is true at once.
	 */
	private long stationExpireTime = 0L;
	
    /**
     * The cursor must be on a row; columns are read by name. The postal code is not read here.
     */
    public SavedLocation(Cursor c) {
        this.latitude = c.getFloat(c.getColumnIndex("latitude"));
        this.longitude = c.getFloat(c.getColumnIndex("longitude"));
        this.name = c.getString(c.getColumnIndex("name"));
        this.city = c.getString(c.getColumnIndex("city_name"));
        this.country = c.getString(c.getColumnIndex("country"));
        this.state = c.getString(c.getColumnIndex("state"));
        int rowIdInt = c.getInt(c.getColumnIndex("_id"));
        this.rowId = new Integer(rowIdInt);
        this.stationId = c.getString(c.getColumnIndex("station_id"));
        this.stationName = c.getString(c.getColumnIndex("station_name"));
        this.stationExpireTime = c.getLong(c.getColumnIndex("station_expire_time"));
        this.timezone = c.getString(c.getColumnIndex("timezone"));
        this.sortOrder = c.getInt(c.getColumnIndex("sort_order"));
    }

	/**
	 * Missing address parts leave the empty-string defaults, and rowId stays null until
	 * insertLocation.
	 */
	public SavedLocation(Address geoCoderAddress) {
		latitude = (float)geoCoderAddress.getLatitude();
		longitude = (float)geoCoderAddress.getLongitude();
		
		if (geoCoderAddress.getLocality() != null) {
			city = geoCoderAddress.getLocality();
		} 
		if (geoCoderAddress.getCountryCode() != null) {
			country = geoCoderAddress.getCountryCode().toUpperCase(Locale.US);	
		} 
		if (geoCoderAddress.getAdminArea() != null) {
			String abbrev = AppUtils.stateAbbreviation(geoCoderAddress.getAdminArea());
			// A full admin area name is replaced by its abbreviation when AppUtils knows one,
			// otherwise kept as is.
			state = abbrev == null ? geoCoderAddress.getAdminArea() : abbrev;
		}
		if (geoCoderAddress.getFeatureName() != null) {
			name = geoCoderAddress.getFeatureName();
		} else if (geoCoderAddress.getLocality() != null) {
			name = geoCoderAddress.getLocality();
		} else {
			// Worked example: with no feature name or locality, coordinates 40.7128 and -74.006
			// give the name "40.71,-74.01".
			name = String.format(Locale.US, "%.2f,%.2f", latitude, longitude);
		}
		if (geoCoderAddress.getPostalCode() != null) {
			postalCode = geoCoderAddress.getPostalCode();	
		} 
	}
	
	static public void insertLocation(Context context, SavedLocation loc) {
		Uri uri = context.getContentResolver().insert(LocationColumns.CONTENT_URI, loc.toContentValues());
		// The provider returns the new row's URI; its trailing id becomes the row id.
		loc.setRowId((int)ContentUris.parseId(uri));
	}
	
	static public void updateLocation(Context context, SavedLocation loc) {
		context.getContentResolver().update(loc.buildUri(), loc.toContentValues(), null, null);
	}
	
	private Uri buildUri() {
		return ContentUris.withAppendedId(LocationColumns.CONTENT_URI, rowId.intValue());
	}
	
	/**
	 * Neither the row id nor the postal code is written, so the provider assigns the id on insert.
	 */
	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("city_name", city);
		values.put("state", state);
		values.put("country", country);
		values.put("station_id", stationId);
		values.put("timezone", timezone);
		values.put("station_name", stationName);
		values.put("station_expire_time", stationExpireTime);
		values.put("sort_order", sortOrder);
		return values;
	}
	
	public final void delete() {
		DCIApplication.getResolver().delete(buildUri(), null, null);
	}
	
	protected final void setCoordinates(float latitude, float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public final void setRowId(int rowId) {
		this.rowId = new Integer(rowId);
	}
	
	public final void setStationExpireTime(long expireTime) {
		this.stationExpireTime = expireTime;
	}
	
	public final void rename(String newName) {
		// Worked example: " Home " becomes "Home". The name is written to the provider even when
		// it did not change.
		newName = newName.trim();
		if (!this.name.equals(newName)) {
			this.name = newName;
		}
		ContentValues cv = new ContentValues();
		cv.put("name", newName);
		DCIApplication.getResolver().update(buildUri(), cv, null, null);
	}
	
	/**
	 * Matches on the same city (null-safe) and exactly equal coordinates; state, country and row
	 * id are ignored.
	 */
	public final boolean isSameLocation(SavedLocation other) {
		if (other == null) {
			return false;
		}
		boolean result = this.city != null ? this.city.equals(other.city) : other.city == null;
		result = result && this.latitude == other.latitude;
		result = result && this.longitude == other.longitude;
		return result;
	}
	
	public final String getCity() {
		return city;
	}
	
	public final void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	/**
	 * Copies place and station data but not rowId, sortOrder or postalCode, so the target keeps
	 * its own row and order.
	 */
	public final void copyFrom(SavedLocation other) {
		this.latitude = other.latitude;
		this.longitude = other.longitude;
		this.name = other.name;
		this.city = other.city;
		this.country = other.country;
		this.state = other.state;
		this.stationId = other.stationId;
		this.stationName = other.stationName;
		this.stationExpireTime = other.stationExpireTime;
		this.timezone = other.timezone;
	}
	
	public final void setStationId(String stationId) {
		this.stationId = stationId;
	}

	/**
	 * Worked example: state "CA" and country "US" give "CA, US"; with only one of them there is no
	 * comma, and with neither the result is empty.
	 */
	public final String getRegionLabel() {
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(state)) {
			sb.append(state);
		}
		if (!TextUtils.isEmpty(state) && !TextUtils.isEmpty(country)) {
			sb.append(", ");
		}
		if (!TextUtils.isEmpty(country)) {
			sb.append(country);
		}
		return sb.toString();
	}
	
	public final void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public final Integer getRowId() {
		return rowId;
	}

	public final void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public final float getLatitude() {
		return latitude;
	}
	
	@Override
	final public boolean equals(Object other){
		if (other == null) return false;
		if (other == this) return true;
		if (!(other instanceof SavedLocation))return false;

		boolean isEqual = false;
		SavedLocation compare = (SavedLocation)other;
		if (compare != null) {
			// All three of city, state and country must match, each compared null-safely.
			isEqual = (this.city != null ? this.city.equals(compare.city) : compare.city == null) &&
				(this.state != null ? this.state.equals(compare.state) : compare.state == null) &&
				(this.country != null ? this.country.equals(compare.country) : compare.country == null);
		}
		
		if (isEqual) {
			return true;
		} else {
			//Check the rowId's, only if they are both not null, can we compare them
			if (compare.rowId != null && this.rowId != null){
				return compare.rowId.equals(this.rowId);		
			}			
		}
		return false;
	}

	public final float getLongitude() {
		return longitude;
	}
	
	final public String getDisplayName() {
		ArrayList nameParts = new ArrayList();

		StringBuffer sb = new StringBuffer();
		// The city is preferred and the name is used only when the city is empty; empty parts are
		// skipped.
		if (!TextUtils.isEmpty(city)) {
			nameParts.add(city);
		} else if (!TextUtils.isEmpty(name)) {
			nameParts.add(name);
		}
		if (!TextUtils.isEmpty(state)) {
			nameParts.add(state);
		}
		if (!TextUtils.isEmpty(country)) {
			nameParts.add(country);
		}
		// Worked example: city "", name "Home", state "TX", country "US" gives "Home, TX, US".
		if (nameParts.size() > 0){
			int counter = 0;
			for (String part : (ArrayList<String>)nameParts){
				sb.append(part);
				counter++;
				if (counter < nameParts.size())sb.append(", ");
			}
		}else{
			sb.append("");
		}
		return sb.toString();
	}
	
	public final String getName() {
		return name;
	}
		
	/**
	 * equals matches on the place or on the row id, and two equal locations may differ in either,
	 * so every location has the same hash code.
	 */
	@Override
	public final int hashCode() {
		return 0;
	}

	public final int getSortOrder() {
		return sortOrder;
	}

	public final String getStationId() {
		return stationId;
	}
	
	public final String getStationName() {
		return stationName;
	}

	public final String getTimezone() {
		return timezone;
	}

	public final String getPostalCode() {
		return postalCode;
	}

	public final boolean isNew() {
		// Only a row id of exactly 0 counts as new; a null row id does not.
		return rowId != null ? (rowId.intValue() == 0) : false;
	}
	
	public final boolean isStale() {
		long oldest = 6 * 60 * 60 * 1000; // 6 hours
		// Six hours is 21,600,000 ms, so a station looked up at time T is stale from T plus
		// 21,600,000 onward.
		return System.currentTimeMillis() >= (stationExpireTime + oldest);
	}

}
