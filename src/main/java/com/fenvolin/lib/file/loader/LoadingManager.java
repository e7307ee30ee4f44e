/*
 * Coordinates loads by URL, grouping every task for the same URL into one LoadingTaskGroup so a
 * URL already in progress is not started again. New tasks are always registered through a
 * main-looper handler; cancel, found, failed and check calls run directly on the main thread and
 * are posted otherwise, while loadCompleted runs on whatever thread calls it. mLoadingMap holds
 * groups in progress; completion and failure remove a group and notify each of its tasks. doTask
 * serves file URLs directly, then tries the disk cache, and only otherwise runs a DownloadRunnable
 * on the download executor. Every do-method is synchronized on the manager.
 */
package com.fenvolin.lib.file.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvolin.lib.file.loader.cache.disk.DiskCache;
import com.fenvolin.lib.file.loader.download.FileDownloader;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

class LoadingManager {

    private static final int MESSAGE_ADD = 1;
    private static final int MESSAGE_CANCEL = 2;
    private static final int MESSAGE_FOUND = 3;
    private static final int MESSAGE_FAILED = 4;
    private static final int MESSAGE_CHECK = 5;

    /**
     * Keyed by URL; a group stays mapped until completion, failure or a check that finds no live
     * task removes it.
     */
    private Map<String, LoadingTaskGroup> mLoadingMap = new LinkedHashMap<>();
    private Executor mDownloadExecutor;
    private DiskCache mDiskCache;
    private FileDownloader mDownloader;
    private Handler mHandler = new LoadingHandler(Looper.getMainLooper());
    /**
     * Captured once so isMainThread is a plain id comparison.
     */
    private long mUIThreadId;

    public LoadingManager(Executor downloadExecutor, DiskCache diskCache, FileDownloader downloader) {
        mDownloadExecutor = downloadExecutor;
        mDiskCache = diskCache;
        mDownloader = downloader;
        mUIThreadId = Looper.getMainLooper().getThread().getId();
    }

    private boolean isMainThread() {
        return Thread.currentThread().getId() == mUIThreadId;
    }

    /**
     * Always posts, even on the main thread, so the returned task can be canceled before doAddTask
     * runs; doAddTask then skips it.
     */
    public LoadingFuture addTask(String url, LoadingListener listener, OnLoadingFoundListener onLoadingFoundListener,
                                 LoadingProgressListener progressListener) {
        LoadingTask loadingTask = new LoadingTask(url, listener, onLoadingFoundListener, progressListener);
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_ADD, loadingTask));
        return loadingTask;
    }

    public void cancelTask(LoadingTask loadingTask) {
        if (isMainThread()) {
            doCancelTask(loadingTask);
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_CANCEL, loadingTask));
        }
    }

    public void loadFound(LoadingFile file) {
        if (isMainThread()) {
            doLoadFound(file);
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_FOUND, file));
        }
    }

    /**
     * Not routed to the main thread, so completion callbacks run on the caller's thread and the
     * wrappers in FileLoader repost them.
     */
    public void loadCompleted(LoadingFile file) {
        doLoadCompleted(file);
    }

    public void loadFailed(LoadingErrorReason errorReason) {
        if (isMainThread()) {
            doLoadFailed(errorReason);
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_FAILED, errorReason));
        }
    }

    public void loadCheck(String url) {
        if (isMainThread()) {
            doLoadCheck(url);
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_CHECK, url));
        }
    }

    private synchronized void doAddTask(LoadingTask loadingTask) {
        if (loadingTask.isCanceled()) {
            return;
        }
        // Linking the manager here makes a later cancel() go through cancelTask instead of only
        // clearing the listener.
        loadingTask.loadingManager = this;
        loadingTask.performLoadingStart();
        // A task for a URL already in progress only joins the existing group; no second load is
        // started.
        LoadingTaskGroup loadingTaskGroup = mLoadingMap.get(loadingTask.getUrl());
        if (loadingTaskGroup != null) {
            loadingTaskGroup.addTask(loadingTask);
        } else {
            loadingTaskGroup = new LoadingTaskGroup(loadingTask);
            mLoadingMap.put(loadingTask.getUrl(), loadingTaskGroup);
            doTask(loadingTaskGroup);
        }
    }

    /**
     * Only removes the task from its group, leaving an emptied group in the map, and reports the
     * cancel even when no group is found.
     */
    synchronized void doCancelTask(LoadingTask loadingTask) {
        LoadingTaskGroup loadingTaskGroup = mLoadingMap.get(loadingTask.getUrl());
        if (loadingTaskGroup != null) {
            loadingTaskGroup.removeTask(loadingTask);
        }
        loadingTask.performLoadingCanceled();
    }

    private synchronized void doLoadFound(LoadingFile file) {
        String url = file.getUrl();
        LoadingTaskGroup loadingTaskGroup = mLoadingMap.get(url);
        if (loadingTaskGroup == null) {
            return;
        }
        for (LoadingTask task : loadingTaskGroup.getTasks()) {
            task.performLoadingFound(file);
        }
    }

    private synchronized void doLoadCompleted(LoadingFile file) {
        String url = file.getUrl();
        // The group is removed before notifying, so a task added afterwards for the same URL
        // starts a new load.
        LoadingTaskGroup loadingTaskGroup = mLoadingMap.remove(url);
        if (loadingTaskGroup == null) {
            return;
        }
        for (LoadingTask task : loadingTaskGroup.getTasks()) {
            task.performCompleted(file);
        }
    }

    private synchronized void doLoadFailed(LoadingErrorReason errorReason) {
        String url = errorReason.getUrl();
        LoadingTaskGroup loadingTaskGroup = mLoadingMap.remove(url);
        if (loadingTaskGroup == null) {
            return;
        }
        for (LoadingTask task : loadingTaskGroup.getTasks()) {
            task.performFailed(errorReason);
        }
    }

    /**
     * Drops the group when every remaining task is canceled or the list is empty; otherwise runs
     * doTask again for the same group.
     */
    private synchronized void doLoadCheck(String url) {
        LoadingTaskGroup loadingTaskGroup = mLoadingMap.get(url);
        if (loadingTaskGroup == null) {
            return;
        }
        if (!loadingTaskGroup.hasTask()) {
            mLoadingMap.remove(url);
        } else {
            doTask(loadingTaskGroup);
        }
    }

    private synchronized void doTask(LoadingTaskGroup loadingTaskGroup) {
        String url = loadingTaskGroup.getUrl();
        String scheme = getScheme(url);
        if ("file".equalsIgnoreCase(scheme)) {
            File file = new File(url.substring(scheme.length() + 3));
            // Completes synchronously on the current thread; the nested synchronized call is
            // allowed because the lock is reentrant.
            doLoadCompleted(new LoadingFile(url, file));
            return;
        }
        File cachedFile = mDiskCache.get(url);
        // A cache entry whose file no longer exists is treated as a miss and downloaded again.
        if (cachedFile != null && cachedFile.exists()) {
            doLoadCompleted(new LoadingFile(url, cachedFile));
        } else {
            mDownloadExecutor.execute(new DownloadRunnable(loadingTaskGroup, mDownloader, mDiskCache, this));
        }
    }

    private static String getScheme(String url) {
        int idx = url.indexOf("://");
        if (idx == -1) {
            return null;
        }
        return url.substring(0, idx);
    }

    private class LoadingHandler extends Handler {

        public LoadingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ADD:
                    doAddTask((LoadingTask) msg.obj);
                    break;
                case MESSAGE_CANCEL:
                    doCancelTask((LoadingTask) msg.obj);
                    break;
                case MESSAGE_FOUND:
                    doLoadFound((LoadingFile) msg.obj);
                    break;
                case MESSAGE_FAILED:
                    doLoadFailed((LoadingErrorReason) msg.obj);
                    break;
                case MESSAGE_CHECK:
                    doLoadCheck((String) msg.obj);
                    break;
            }
        }

    }

}
