package com.fenvolin.lib.monitor;

import android.util.Log;

import java.util.Map;

/** Stand-in for the monitor library's AppMonitorAgaent (outside code): events and errors go to the log. */
public final class AppMonitorAgaent {
    private static final String TAG = "AppMonitorAgaent";

    private AppMonitorAgaent() {
    }

    public static void trackEvent(String event, Map<String, String> data, boolean isProcess) {
        Log.i(TAG, "event " + event + " " + data + (isProcess ? " (process)" : ""));
    }

    public static void reportError(String error, boolean isProcess) {
        Log.e(TAG, "error " + error + (isProcess ? " (process)" : ""));
    }
}
