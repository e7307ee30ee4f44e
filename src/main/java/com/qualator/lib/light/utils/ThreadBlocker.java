package com.qualator.lib.light.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lets one thread wait for a value that another thread hands over. The keyed static form pairs a
 * waiter and its answer by a key ("key_block_connect", "heartbeat", "packetNum:N"); an instance is
 * one such pairing. A value handed over before anyone waits is kept for the next wait.
 */
public class ThreadBlocker<T> {

    private static final Map<String, ThreadBlocker<Object>> BLOCKERS = new ConcurrentHashMap<>();

    private boolean mUnblocked;
    private T mValue;

    /**
     * Waits without a time limit for the value of the key.
     */
    public static Object setBlocker(String key) {
        return setBlocker(key, 0);
    }

    /**
     * Waits up to timeoutMs (0: no limit) for the value of the key; null on timeout.
     */
    public static Object setBlocker(String key, long timeoutMs) {
        ThreadBlocker<Object> blocker = blockerOf(key);
        try {
            return blocker.block(timeoutMs);
        } finally {
            // Two-argument remove drops only this instance. A new blocker made for the same key by
            // a later setUnblock stays in the map.
            BLOCKERS.remove(key, blocker);
        }
    }

    public static void setUnblock(String key, Object value) {
        blockerOf(key).unblock(value);
    }

    private static ThreadBlocker<Object> blockerOf(String key) {
        ThreadBlocker<Object> blocker = BLOCKERS.get(key);
        if (blocker == null) {
            ThreadBlocker<Object> created = new ThreadBlocker<>();
            // putIfAbsent makes racing callers on the same key share one instance. Otherwise a
            // value could go to a blocker that nobody waits on.
            blocker = ((ConcurrentHashMap<String, ThreadBlocker<Object>>) BLOCKERS).putIfAbsent(key, created);
            if (blocker == null) {
                blocker = created;
            }
        }
        return blocker;
    }

    /**
     * Waits up to timeoutMs (0: no limit) for unblock; returns its value, null on timeout or
     * interruption.
     */
    public synchronized T block(long timeoutMs) {
        // With timeoutMs 0 or below, end is unused and the wait has no limit.
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!mUnblocked) {
                if (timeoutMs <= 0) {
                    wait();
                } else {
                    // The time left is recomputed after every wake-up, because wait can return
                    // early without unblock.
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        // A timeout returns null, which cannot be told apart from a null value
                        // handed over.
                        return null;
                    }
                    wait(left);
                }
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers up the stack still see it.
            Thread.currentThread().interrupt();
            return null;
        }
        T value = mValue;
        // This consumes the value, so the next block waits again. A second unblock before any
        // block overwrites the first value.
        mUnblocked = false;
        mValue = null;
        return value;
    }

    public synchronized void unblock(T value) {
        mValue = value;
        mUnblocked = true;
        notifyAll();
    }

    /**
     * Wakes the waiter with no value.
     */
    public void unblock() {
        unblock(null);
    }
}
