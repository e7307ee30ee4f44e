package com.fenvolin.android.lib.wdjobmanager.utils;

import android.util.Log;

/**
 * The job manager's run log: every record goes to logcat (tag WDJobLog).
 */
public final class LogRecorder {
    private static final String TAG = "WDJobLog";

    private LogRecorder() {
    }

    public static void record(String message) {
        // String.valueOf logs a null message as "null".
        Log.i(TAG, String.valueOf(message));
    }
}
