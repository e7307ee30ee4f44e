package com.fenvolin.weishop.share.screenshot.core.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes on one click per second: a second tap within the second is dropped.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private static final long INTERVAL = 1000;
    /**
     * Starts one interval back, so the first click always passes, even within a second of boot.
     */
    private long lastClickTime = -INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Elapsed realtime does not jump with clock changes. The interval is kept per listener, so
        // each view throttles on its own.
        if (now - lastClickTime >= INTERVAL) {
            lastClickTime = now;
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
