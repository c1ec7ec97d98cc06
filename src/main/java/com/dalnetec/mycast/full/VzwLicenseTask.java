/*
 * AsyncTask that builds a LicenseChecker from the given context at construction and, on a
 * background thread, calls checkLicense with the stored key. The checker's result is returned
 * unchanged as the task result that onPostExecute receives.
 */
package com.dalnetec.mycast.full;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.vzw.licensing.client.LicenseChecker;

public class VzwLicenseTask extends AsyncTask<Object, Integer, Object> {
    private static String LOG_TAG = "vzwChecker";
	private final String licenseKey;
	private LicenseChecker licenseChecker;

	public VzwLicenseTask(Context context, String licenseKey) {
		this.licenseKey = licenseKey;
		// Created on the constructing thread, so only the checkLicense call runs in the
		// background.
		licenseChecker = new LicenseChecker(context);
	}

	@Override
	protected Object doInBackground(Object... params) {
	    Log.i(LOG_TAG, "vzwCheckLicenseTask sending request!...");
		return licenseChecker.checkLicense(licenseKey);
	}

}
