/*
 * Supplies the threads that job work runs on.
 */
package com.fenvolin.android.lib.wdjobmanager;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The threads that jobs run on.
 */
final class Threading {
    private Threading() {
    }

    /**
     * An enum singleton: one counter for the process, so threads are named WDJob-1, WDJob-2 and so
     * on.
     */
    enum JobThreadFactory implements ThreadFactory {
        INSTANCE;

        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "WDJob-" + mCount.incrementAndGet());
            // Daemon threads do not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    }
}
