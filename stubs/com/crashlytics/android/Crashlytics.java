// Stand-in for Crashlytics (Fabric 2.x): logs messages and exceptions to Logcat and reports nothing.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * Only written to Logcat here, while Crashlytics records the exception as a non-fatal report.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
