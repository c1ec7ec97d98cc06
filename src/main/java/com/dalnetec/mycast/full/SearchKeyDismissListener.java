package com.dalnetec.mycast.full;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search key so it does not act on the dialog.
 */
final class SearchKeyDismissListener implements DialogInterface.OnKeyListener {  
      
    private MyCastActivity activity;

    SearchKeyDismissListener(MyCastActivity activity) {
        // The activity reference is stored but not read in this listener.
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true marks the search key as handled. Every other key falls through to the
        // dialog's default handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
