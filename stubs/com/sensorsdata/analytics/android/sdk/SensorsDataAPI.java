/*
 * Stand-in for the Sensors Analytics SDK (com.sensorsdata, not served by any registry here): a
 * usage-analytics service that is not rebuilt. Events are written to the Android log only.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class SensorsDataAPI {
    private static final String TAG = "SensorsData";
    private static SensorsDataAPI instance;
    private String loginId;

    public enum DebugMode {
        DEBUG_OFF, DEBUG_ONLY
    }

    private SensorsDataAPI() {
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl, DebugMode debugMode) {
        if (instance == null) {
            instance = new SensorsDataAPI();
            Log.d(TAG, "server " + serverUrl + ", " + debugMode);
        }
        return instance;
    }

    public void login(String loginId) {
        this.loginId = loginId;
    }

    public void logout() {
        loginId = null;
    }

    public void trackViewScreen(String url, JSONObject properties) {
        track("$AppViewScreen", properties);
    }

    public void track(String eventName, JSONObject properties) {
        Log.d(TAG, eventName + " by " + loginId + ": " + properties);
    }
}
