/*
 * Subclass of VzwLicenseTask that, back on the main thread, logs the Integer license result and
 * saves it as verizon_result in the VzwChecker's preferences.
 */
package com.dalnetec.mycast.full;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

final class VzwLicenseResultTask extends VzwLicenseTask {
    private VzwChecker checker;
    VzwLicenseResultTask(VzwChecker checker, Context context, String licenseKey) {
        super(context, licenseKey);
        this.checker = checker;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Integer r = (Integer) result;
        Log.i(VzwChecker.LOG_TAG, "got result="+r);
        // checker.preferences is set in checkLicense before this task is created, so it is
        // non-null here.
        SharedPreferences.Editor editor = checker.preferences.edit();
        editor.putInt("verizon_result", r); 
        editor.commit();
    }

}
