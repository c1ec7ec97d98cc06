/*
 * Broadcast receiver owned by DCIHeader that toggles the header's statusIndicator. DCIHeader
 * registers it for the two actions in attach and unregisters it in release.
 */
package com.dalnetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts or stops the header's status indicator on the two custom actions. Any other action is
 * ignored.
 */
final class HeaderProgressReceiver extends BroadcastReceiver {
    
    private DCIHeader header;
    
    HeaderProgressReceiver(DCIHeader header) {
        this.header = header;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // getAction must not be null for any intent this receiver is registered for.
        if (intent.getAction().equals("com.dalnetec.action.STARTED")) {
            // attach assigns statusIndicator before registering this receiver, so the field has
            // been looked up before any broadcast arrives.
            header.statusIndicator.show();
        }
        else if (intent.getAction().equals("com.dalnetec.action.STOPPED")) {
            header.statusIndicator.hide();
        }
    }
    
}
