/*
 * Stand-in for the carrier's licensing client. The licensing service cannot be reached here, so
 * every check is refused with the code the app reads as a missing licensing client (100).
 */
package com.vzw.licensing.client;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context) {
    }

    public int checkLicense(String key) {
        return 100;
    }
}
