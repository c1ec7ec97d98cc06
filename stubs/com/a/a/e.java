/*
 * Stand-in for the outside Facebook SDK's session object (obfuscated name com.a.a.e). No sign-in
 * service can be reached here: authorizing always reports a Facebook error. A session counts as
 * valid once a token has been handed in (as the app does from its "facebook-session" preferences,
 * which only a test sets) and has not expired; with one, the publish dialog completes and keeps
 * the posted message in {@link #published}.
 */
package com.a.a;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class e {
    /** Messages posted through the publish dialog, oldest first. */
    public static final List<String> published = new ArrayList<String>();

    private final String appId;
    private String accessToken;
    private long expires;

    public e(String appId) {
        this.appId = appId;
    }

    /** Sets the access token. */
    public void b(String token) {
        accessToken = token;
    }

    /** Sets the expiry time in ms since the epoch; 0 never expires. */
    public void a(long expiresMillis) {
        expires = expiresMillis;
    }

    /** Sets the expiry from a count of seconds from now; "0" never expires. */
    public void a(String expiresInSeconds) {
        if (expiresInSeconds != null) {
            long seconds = Long.parseLong(expiresInSeconds);
            a(seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000);
        }
    }

    /** The access token, or null. */
    public String d() {
        return accessToken;
    }

    /** The expiry time in ms, 0 for none. */
    public long e() {
        return expires;
    }

    /** Whether the session is valid. */
    public boolean c() {
        return accessToken != null && (expires == 0 || System.currentTimeMillis() < expires);
    }

    /** Opens a dialog for the action; "stream.publish" posts params' "message". */
    public void a(Context context, String action, Bundle params, g listener) {
        if (!c()) {
            listener.a(new d("No session for app " + appId));
            return;
        }
        published.add(params.getString("message"));
        Bundle values = new Bundle();
        values.putString("post_id", appId + "_" + published.size());
        listener.a(values);
    }

    /** Signs in: no sign-in service is reachable here, so this reports a Facebook error. */
    public void a(Activity activity, String[] permissions, g listener) {
        listener.a(new d("Sign-in is not available"));
    }

    /** Takes the sign-in activity's result; no sign-in activity runs here. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
