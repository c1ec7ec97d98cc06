/*
 * Stand-in for the outside Facebook SDK's session store (obfuscated name com.a.a.h): saves the
 * session to the "facebook-session" preferences the app reads back.
 */
package com.a.a;

import android.content.Context;

public final class h {
    private h() {
    }

    public static boolean a(e session, Context context) {
        return context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit()
                .putString("access_token", session.d())
                .putLong("expires_in", session.e())
                .commit();
    }
}
