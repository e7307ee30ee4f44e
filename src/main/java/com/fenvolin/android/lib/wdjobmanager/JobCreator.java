package com.fenvolin.android.lib.wdjobmanager;

/**
 * Creates jobs by job name. Every call must return a new instance, and an unknown job name returns null.
 */
public interface JobCreator {
    /**
     * tag is the job name that the request carries.
     */
    WDJob create(String tag);
}
