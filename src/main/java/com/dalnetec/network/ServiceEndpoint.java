/*
 * Base for server endpoints: it holds a default host, optional preferences and a set of device
 * query parameters that are put on every URI it builds. Subclasses call addDeviceParams once
 * during setup. buildUri then joins the pref_host override, those parameters, the path and the
 * caller's query.
 */
package com.dalnetec.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalnetec.DCIApplication;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public abstract class ServiceEndpoint {
    protected String host;
    protected SharedPreferences prefs;
    /**
     * A HashSet of BasicNameValuePair, so an equal pair added twice is kept once and the order of
     * these parameters in the query is not fixed.
     */
    private HashSet params = new HashSet();

    /**
     * Builds an http URI on port 80. The host comes from the pref_host preference, falling back to
     * the host field. The encoded device parameters are placed before queryString, joined with '&'.
     */
    public final URI buildUri(String path, String queryString) {
        // Falls back to the application preferences when no subclass set prefs.
        if (prefs == null) prefs = DCIApplication.getPreferences();
        String host = prefs.getString("pref_host", this.host);

        String baseQs = URLEncodedUtils.format(new ArrayList(params), "UTF-8");
        // E.g. device params "code=x&ver=7" and queryString "a=1" give "code=x&ver=7&a=1"; an
        // empty or null queryString gives the device params alone.
        queryString = TextUtils.isEmpty(queryString) ? baseQs : baseQs + "&" + queryString;

        try {
            return URIUtils.createURI("http", host, 80, path, queryString, null);
        } catch (URISyntaxException e) {
            // Wrapped unchecked so callers need not handle URISyntaxException.
            throw new RuntimeException(e);
        }
    }

    public final String getHost() {
        return host;
    }

    protected final void addDeviceParams(Context context) {
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, so it is replaced with an empty code value.
        if (TextUtils.isEmpty(id)) id = "";
        params.add(new BasicNameValuePair("code", id));

        StringBuilder msid = new StringBuilder("wxand1f_android");
        PackageManager pm = context.getPackageManager();

        // Stays "unknown" if the package lookup fails.
        String version = "unknown";
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }

        // Builds msid as wxand1f_android-brand-manufacturer-model-release, joined with hyphens.
        msid.append("-").append(Build.BRAND);
        msid.append("-").append(Build.MANUFACTURER);
        msid.append("-").append(Build.MODEL);
        msid.append("-").append(Build.VERSION.RELEASE);
        params.add(new BasicNameValuePair("msid", msid.toString()));
        params.add(new BasicNameValuePair("ver", version));
    }
}
