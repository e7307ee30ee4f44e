package com.fenvolin.weishop.monitor.api;

import android.app.Activity;

/**
 * Stand-in for the monitor bundle's IAppMonitorService (the host's service "monitor_service", not in the
 * repository): told when a page resumes and pauses.
 */
public interface IAppMonitorService {
    void onResume(Activity activity);

    void onPause(Activity activity);
}
