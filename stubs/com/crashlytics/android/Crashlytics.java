/* Stand-in for Crashlytics (not served here, and its reports go to a Google server): logs the exception. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    /**
     * Only writes to Logcat, unlike Crashlytics, which records a non-fatal report to send to its
     * server.
     */
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }
}
