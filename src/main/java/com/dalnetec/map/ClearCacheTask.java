/*
 * Empties the application-wide file cache on a background thread through AsyncTask, returning null
 * as the task result.
 */
package com.dalnetec.map;

import android.os.AsyncTask;

import com.dalnetec.DCIApplication;

final class ClearCacheTask extends AsyncTask {

    private MapActivity activity;

    ClearCacheTask(MapActivity activity) {
        this.activity = activity;
    }

    protected final Object doInBackground(Object[] params) {
        DCIApplication.getFileCache().clear();
        return null;
    }
}
