package com.fenvolin.android.lib.wdjobmanager;

/**
 * A job creator that a business module registers with the job manager (see
 * {@link WDJobManager#addJobCreator(JobCreator)}).
 */
public interface ErrorReporter extends JobCreator {
}
