/*
 * Manages partial wake locks for job work. acquireWakeLock makes a non-counted lock with a
 * timeout, renewWakeLock acquires it again to push the timeout out, and releaseWakeLock lets it go
 * if it is still held. startWakefulService tags a service intent with a fresh id, starts the
 * service and records a three-minute lock under that id in a shared table. completeWakefulIntent,
 * given the same intent, finds the id, drops it from the table and releases the lock. The table
 * and nextId are only touched under the table's monitor.
 */
package com.fenvolin.android.lib.wdjobmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import com.fenvolin.android.lib.wdjobmanager.utils.LogRecorder;

import java.util.concurrent.TimeUnit;

/**
 * The PARTIAL wake locks held while jobs run, and the services started with a wake lock (released by
 * completeWakefulIntent).
 */
final class WakeLocks {
    private static final String EXTRA_WAKE_LOCK_ID = "com.fenvolin.android.lib.wdjobmanager.wakelockid";
    private static final SparseArray<PowerManager.WakeLock> ACTIVE_WAKE_LOCKS = new SparseArray<>();
    /**
     * Starts at 1, so 0, the default of getIntExtra, means the intent carries no id.
     */
    private static int nextId = 1;

    private WakeLocks() {
    }

    /** Returns null when the lock cannot be taken (no power service or no permission). */
    static PowerManager.WakeLock acquireWakeLock(Context context, String tag, long timeoutMs) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return null;
        }
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wdjob:" + tag);
        // Without reference counting, one release frees the lock however many times renewWakeLock
        // acquired it.
        wakeLock.setReferenceCounted(false);
        return acquire(wakeLock, timeoutMs) ? wakeLock : null;
    }

    static void renewWakeLock(Context context, PowerManager.WakeLock wakeLock, long timeoutMs) {
        if (wakeLock != null) {
            acquire(wakeLock, timeoutMs);
        }
    }

    static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        try {
            // A timed acquire can lapse by itself, so isHeld keeps release from being called on a
            // lock that is no longer held.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (RuntimeException e) {
            LogRecorder.record("WakeLocks release failed: " + e);
        }
    }

    static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (ACTIVE_WAKE_LOCKS) {
            int id = nextId++;
            // Set before startService so the started service receives the id; if the start fails,
            // the id is never used.
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName component = context.startService(intent);
            if (component == null) {
                return null;
            }
            PowerManager.WakeLock wakeLock = acquireWakeLock(context, "wake:" + component.flattenToShortString(), TimeUnit.MINUTES.toMillis(3));
            // If no lock could be taken, the id stays out of the table and completeWakefulIntent
            // returns false for it.
            if (wakeLock != null) {
                ACTIVE_WAKE_LOCKS.put(id, wakeLock);
            }
            return component;
        }
    }

    static boolean completeWakefulIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (ACTIVE_WAKE_LOCKS) {
            PowerManager.WakeLock wakeLock = ACTIVE_WAKE_LOCKS.get(id);
            ACTIVE_WAKE_LOCKS.remove(id);
            releaseWakeLock(wakeLock);
            // True only when the id was tracked and its lock was released here.
            return wakeLock != null;
        }
    }

    private static boolean acquire(PowerManager.WakeLock wakeLock, long timeoutMs) {
        try {
            wakeLock.acquire(timeoutMs);
            return true;
        } catch (SecurityException e) {
            LogRecorder.record("WakeLocks acquire failed: " + e);
            return false;
        }
    }
}
