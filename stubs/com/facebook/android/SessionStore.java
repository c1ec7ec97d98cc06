/*
 * The Facebook session store that the app keeps beside the Facebook SDK (the SDK's library has none):
 * saves the session to the "facebook-session" preferences the app reads back.
 */
package com.facebook.android;

import android.content.Context;

public final class SessionStore {
    private SessionStore() {
    }

    public static boolean save(Facebook session, Context context) {
        return context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit()
                .putString("access_token", session.getAccessToken())
                .putLong("expires_in", session.getAccessExpires())
                .commit();
    }
}
