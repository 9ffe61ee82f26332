/*
 * Stand-in for Crashlytics (Fabric), which no registry here serves: a crash-reporting service
 * that is not rebuilt. Log lines and exceptions go to the Android log only.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, Log.getStackTraceString(throwable));
    }
}
