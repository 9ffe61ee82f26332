/*
 * Stand-in for Crashlytics (Fabric), which no registry here serves: a crash-reporting service
 * that is not rebuilt. Log lines, keys and exceptions go to the Android log only.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static final Crashlytics instance = new Crashlytics();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user: " + identifier);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, Log.getStackTraceString(throwable));
    }
}
