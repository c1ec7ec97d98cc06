/*
 * Fetches the products versions XML through the cache endpoint on a background thread. It returns
 * the VersionParser that read the response, so the task's result carries the parsed data.
 */
package com.dalnetec.location;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dalnetec.network.CacheEndpoint;
import com.dalnetec.service.ServiceClient;

public class ProductVersionsTask extends AsyncTask<Object, Integer, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		ServiceClient client = new ServiceClient();
		VersionParser inParser = new VersionParser();
		
		Bundle extras = new Bundle();
		extras.putInt("content_type", 1);
		client.request(CacheEndpoint.getInstance().buildUri("/products/versions.xml", ""), extras, inParser);
		
		return inParser;
	}
}
