package com.fenvolin.android.lib.wdjobmanager.utils;

import android.util.Log;

/**
 * 任务管理器的运行记录：每条记录写入 logcat（tag WDJobLog）。
 */
public final class LogRecorder {
    private static final String TAG = "WDJobLog";

    private LogRecorder() {
    }

    public static void record(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
