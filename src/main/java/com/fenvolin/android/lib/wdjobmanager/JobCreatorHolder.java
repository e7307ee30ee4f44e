/*
 * Keeps an ordered list of JobCreator instances and turns a tag into a WDJob by asking them in the
 * order they were added. A private lock guards the list, but creators are called only after the
 * lock is released, so a slow or re-entrant create cannot block addCreator. With no creators,
 * createJob logs a warning and returns null.
 */
package com.fenvolin.android.lib.wdjobmanager;

import com.fenvolin.android.lib.wdjobmanager.utils.LogRecorder;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

class JobCreatorHolder {
    private static Logger logger = LoggerFactory.getLogger("WDJobCreatorHolder");

    private final List<JobCreator> creators = new ArrayList<>();

    private final Object lock = new Object();

    public JobCreatorHolder() {
    }

    public void addCreator(JobCreator creator) {
        synchronized (lock) {
            creators.add(creator);
        }
    }

    /**
     * Returns the first non-null job. With creators A then B, B is asked only when A returns null,
     * and null comes back when every creator declines.
     */
    public WDJob createJob(String tag) {
        JobCreator jobCreator = null;
        ArrayList<JobCreator> tmpCreators = null;
        synchronized (lock) {
            final int size = creators.size();
            if (size == 0) {
                logger.w("no JobCreator added");
                LogRecorder.record("WDJobCreatorHolderno JobCreator added");
                return null;
            }

            if (size == 1) {
                jobCreator = creators.get(0);
            } else {
                // copy so the creators can be called outside the lock
                tmpCreators = new ArrayList<>(creators);
            }
        }

        if (jobCreator != null) {
            return jobCreator.create(tag);
        }
        if (tmpCreators != null) {
            for (JobCreator creator : tmpCreators) {
                WDJob job = creator.create(tag);
                if (job != null) {
                    return job;
                }
            }
        }
        return null;
    }

    public boolean hasNoCreators() {
        synchronized (lock) {
            return creators.isEmpty();
        }
    }
}
