package com.fenvolin.weishop.monitor;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.fenvolin.weishop.monitor.api.IAppMonitorService;

import java.util.WeakHashMap;

/**
 * Stand-in for the monitor bundle's service "monitor_service" (outside code, not in the repository): logs how long
 * each page was in the foreground, from its resume to its pause.
 */
public class AppMonitorService implements IAppMonitorService {
    private static final String TAG = "AppMonitor";
    private final WeakHashMap<Activity, Long> mResumed = new WeakHashMap<>();

    @Override
    public void onResume(Activity activity) {
        mResumed.put(activity, SystemClock.elapsedRealtime());
    }

    @Override
    public void onPause(Activity activity) {
        Long since = mResumed.remove(activity);
        if (since != null) {
            Log.i(TAG, activity.getClass().getName() + " shown " + (SystemClock.elapsedRealtime() - since) + " ms");
        }
    }
}
