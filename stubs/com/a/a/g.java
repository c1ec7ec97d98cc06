/*
 * Stand-in for the outside Facebook SDK's dialog listener (obfuscated name com.a.a.g), so the app
 * builds and runs here without the SDK. Only the members the app calls.
 */
package com.a.a;

import android.os.Bundle;

public interface g {
    /** Cancelled. */
    void a();

    /** Completed, with the dialog's result values. */
    void a(Bundle values);

    /** Dialog error. */
    void a(b dialogError);

    /** Facebook error. */
    void a(d facebookError);
}
