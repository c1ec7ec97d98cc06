/*
 * Reads the is_verizon boolean from this application's manifest meta-data and, when it is true,
 * starts a VzwLicenseResultTask that checks the license off the main thread and saves the result
 * in the default shared preferences. checkLicense stores the activity and preferences in fields
 * before creating the task, which reads the preferences field when it completes.
 */
package com.dalnetec.mycast.full;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

final public class VzwChecker
{
    /**
     * Package-visible so VzwLicenseResultTask logs under the same tag.
     */
    static String LOG_TAG = "vzwChecker";
	/**
	 * Set by checkLicense and read by VzwLicenseResultTask.onPostExecute after the background
	 * check finishes.
	 */
	SharedPreferences preferences = null;
	private Activity activity = null;

	public void checkLicense(Context activity)
	{
	    // The cast throws ClassCastException if a Context that is not an Activity is passed.
	    this.activity = (Activity) activity;
	    this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	    final String LP_KEY =  "YOUR_VZW_LICENSE_KEY";
	    
	    try
		{
	        ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle bundle = ai.metaData;
	        // getBoolean returns false when the key is absent, so no task starts. When the
	        // manifest has no meta-data at all, metaData is null and the NullPointerException is
	        // caught below.
	        boolean is_vz = bundle.getBoolean("is_verizon");
	        Log.e(LOG_TAG, "is_verizon="+is_vz);
	        if (is_vz)
	        {
	            Log.e("blah", "check license!");
				new VzwLicenseResultTask(this, activity, LP_KEY).execute();
	        }
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(LOG_TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		}
		catch (NullPointerException e)
		{
		    Log.e(LOG_TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
	}
}
