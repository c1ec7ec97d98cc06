package com.dalnetec.location;

import android.os.AsyncTask;

/**
 * Base task that passes its result to a listener.
 */
public abstract class ResultTask extends AsyncTask {
    private SearchResultListener listener;
    
    public final void setListener( SearchResultListener listener ) {
        this.listener = listener;
    }
    
    @Override
    protected void onPostExecute( Object o ) {
        // The result must be a PoiParser or null, or the cast throws. With no listener the
        // result is dropped.
        PoiParser locationDetails = (PoiParser) o;
        if ( this.listener != null ) this.listener.onSearchResults( locationDetails );
    }
}
