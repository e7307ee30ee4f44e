/*
 * Holds every task waiting on one URL and acts as the copy listener that passes download progress
 * to each of them. Adding, removing and the progress fan-out share the group's lock, while
 * LoadingManager reads the list under its own lock.
 */
package com.fenvolin.lib.file.loader;

import com.fenvolin.lib.file.loader.util.IoUtils;

import java.util.ArrayList;
import java.util.List;

class LoadingTaskGroup implements IoUtils.CopyListener {

    private String url;
    private List<LoadingTask> tasks = new ArrayList<>(1);

    public LoadingTaskGroup(LoadingTask loadingTask) {
        url = loadingTask.getUrl();
        tasks.add(loadingTask);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<LoadingTask> getTasks() {
        return tasks;
    }

    public synchronized void addTask(LoadingTask loadingTask) {
        tasks.add(loadingTask);
    }

    public synchronized void removeTask(LoadingTask loadingTask) {
        tasks.remove(loadingTask);
    }

    /**
     * Returns false for an empty list or when every task is canceled.
     */
    public synchronized boolean hasTask() {
        for (LoadingTask task : tasks) {
            if (!task.isCanceled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips canceled tasks and tasks without a progress listener, and always returns true.
     */
    @Override
    public synchronized boolean onBytesCopied(int current, int total) {
        for (LoadingTask task : tasks) {
            if (task.isCanceled()) {
                continue;
            }
            LoadingProgressListener progressListener = task.getProgressListener();
            if (progressListener != null) {
                progressListener.onProgressUpdate(url, current, total);
            }
        }
        return true;
    }

}
