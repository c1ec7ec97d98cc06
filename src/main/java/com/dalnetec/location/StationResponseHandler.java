/*
 * Abstract response handler that records the request's "station_id" parameter before the base
 * handling runs, so it is set during that handling and readable afterwards through getStationId.
 */
package com.dalnetec.location;

import android.os.Bundle;

import org.apache.http.HttpResponse;

import com.dalnetec.response.ResponseBase;

abstract public class StationResponseHandler extends ResponseBase {

	protected int locationId; 
	protected String stationId;

	@Override
	public final void handleResponse(HttpResponse response, Bundle reqParams) {
		// Set before super.handleResponse so the station id is already present while the base
		// class handles the response.
		this.stationId = reqParams.getString("station_id");
		super.handleResponse(response, reqParams);
	}

	//  METHODS PECULIAR TO THIS IMPLEMENTATION

	public final String getStationId() {
		return this.stationId;
	}

}
