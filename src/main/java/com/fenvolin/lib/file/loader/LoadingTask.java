/*
 * One caller's request for a URL, returned to the caller as its LoadingFuture. It holds the
 * caller's listeners and three terminal flags, and each perform method checks those flags under
 * the task's lock, so once the task has completed, failed or been canceled, the other two outcomes
 * are not reported. Listeners are dropped once a terminal outcome is handled.
 */
package com.fenvolin.lib.file.loader;

class LoadingTask implements LoadingFuture {

    private String url;
    private LoadingListener listener;
    private OnLoadingFoundListener onLoadingFoundListener;
    private LoadingProgressListener progressListener;
    /**
     * Package-visible and read without the lock by isCanceled.
     */
    boolean canceled = false;
    private boolean completed = false;
    private boolean failed = false;

    /**
     * Set by LoadingManager.doAddTask and cleared once a cancel is reported; while null, cancel
     * only clears the listener.
     */
    LoadingManager loadingManager;

    public LoadingTask(String url, LoadingListener listener, OnLoadingFoundListener onLoadingFoundListener, LoadingProgressListener progressListener) {
        this.url = url;
        this.listener = listener;
        this.onLoadingFoundListener = onLoadingFoundListener;
        this.progressListener = progressListener;
    }

    public String getUrl() {
        return url;
    }

    public synchronized LoadingProgressListener getProgressListener() {
        return progressListener;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * If the task has not yet been added, no cancel callback fires and doAddTask skips it;
     * otherwise the manager reports the cancel, possibly later on the main thread.
     */
    @Override
    public synchronized void cancel() {
        if (canceled || completed || failed) {
            return;
        }
        onLoadingFoundListener = null;
        progressListener = null;
        canceled = true;
        if (loadingManager != null) {
            loadingManager.cancelTask(this);
        } else {
            listener = null;
        }
    }

    synchronized void performLoadingStart() {
        if (canceled || completed || failed) {
            return;
        }
        if (listener != null) {
            listener.onLoadingStarted(url);
        }
    }

    /**
     * Skips the canceled check because it is the report of the cancel that set that flag.
     */
    synchronized void performLoadingCanceled() {
        if (completed || failed) {
            return;
        }
        if (listener != null) {
            listener.onLoadingCanceled(url);
            listener = null;
        }
        loadingManager = null;
    }

    synchronized void performLoadingFound(LoadingFile file) {
        if (canceled || completed || failed) {
            return;
        }
        if (onLoadingFoundListener != null) {
            onLoadingFoundListener.onLoadingFound(url, file);
        }
    }

    /**
     * Marks the task completed even without a listener, so a later cancel or failure is ignored.
     */
    synchronized void performCompleted(LoadingFile file) {
        if (canceled || failed) {
            return;
        }
        completed = true;
        if (listener != null) {
            listener.onLoadingCompleted(url, file);
            listener = null;
        }
        onLoadingFoundListener = null;
        progressListener = null;
    }

    synchronized void performFailed(LoadingErrorReason errorReason) {
        if (canceled || completed) {
            return;
        }
        failed = true;
        if (listener != null) {
            listener.onLoadingFailed(url, errorReason);
            listener = null;
        }
        onLoadingFoundListener = null;
        progressListener = null;
    }

}
