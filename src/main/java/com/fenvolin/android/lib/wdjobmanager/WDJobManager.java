/*
 * Holds the job storage, the alarm proxy, the executor and the job creators for the whole process,
 * built once from the application context. Scheduling stores a request and then plans its alarm.
 * Cancelling drops the alarm and then the stored entry, so storage and alarms stay in step as long
 * as calls go through this class. schedule only records a note when no creator has been added.
 */
package com.fenvolin.android.lib.wdjobmanager;

import android.content.Context;
import android.os.Build;

import com.fenvolin.android.lib.wdjobmanager.utils.LogRecorder;

import java.util.Set;

/**
 * The local job manager. Requests are stored in {@link JobStorage} and run on time through {@link WDJobProxy}
 * (AlarmManager). The first creation in a process starts the reschedule service, which posts the stored
 * requests to the alarms again.
 */
public final class WDJobManager {
    /**
     * Volatile, so the double-checked locking in create publishes a fully built manager to other
     * threads.
     */
    private static volatile WDJobManager instance;

    private final Context mContext;
    private final JobStorage mJobStorage;
    private final WDJobExecutor mJobExecutor = new WDJobExecutor();
    private final JobCreatorHolder mJobCreatorHolder = new JobCreatorHolder();
    private final WDJobProxy mJobProxy;

    private WDJobManager(Context context) {
        mContext = context;
        mJobStorage = new JobStorage(context);
        mJobProxy = new WDJobProxy(context);
    }

    public static WDJobManager create(Context context) {
        if (instance == null) {
            synchronized (WDJobManager.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
                    instance = new WDJobManager(appContext);
                    // The reschedule service is scheduled only when the instance is first built;
                    // Android 8.0 (API 26) and later get the JobService variant.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        WDJobRescheduleJobService.schedule(appContext);
                    } else {
                        WDJobRescheduleService.schedule(appContext);
                    }
                }
            }
        }
        return instance;
    }

    public static WDJobManager getInstance(Context context) {
        // Same as create: it builds the manager when needed rather than failing.
        return create(context);
    }

    /** The manager of {@link #create(Context)}; it must have been created in this process. */
    public static WDJobManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("WDJobManager.create(Context) was not called");
        }
        return instance;
    }

    public void addJobCreator(JobCreator creator) {
        mJobCreatorHolder.addCreator(creator);
    }

    /** Stores the request, plans it from now and returns its id; updateCurrent cancels the others with its tag. */
    int schedule(WDJobRequest request) {
        if (mJobCreatorHolder.hasNoCreators()) {
            LogRecorder.record("WDJobManager no JobCreator added, " + request + " will find no job");
        }
        // Stored requests with the same tag, started ones included, are cancelled first. The
        // request's own id is skipped, so scheduling it again keeps its entry and put overwrites
        // it.
        if (request.isUpdateCurrent()) {
            for (WDJobRequest other : mJobStorage.getAllJobRequests(request.getTag(), true)) {
                if (other.getJobId() != request.getJobId()) {
                    cancel(other.getJobId());
                }
            }
        }
        // Each schedule restarts the request's timing from now and marks it not started. The JSON
        // is stored before the alarm is planned.
        request.setScheduledAt(System.currentTimeMillis());
        request.setStarted(false);
        mJobStorage.put(request);
        mJobProxy.plan(request);
        LogRecorder.record("WDJobManager scheduled " + request);
        return request.getJobId();
    }

    public WDJob getJob(int jobId) {
        return mJobExecutor.getJob(jobId);
    }

    public boolean cancel(int jobId) {
        WDJobRequest request = mJobStorage.get(jobId);
        // An id with no stored request gives false and leaves any alarm untouched.
        if (request == null) {
            return false;
        }
        mJobProxy.cancel(request);
        mJobStorage.remove(jobId);
        LogRecorder.record("WDJobManager cancelled " + request);
        return true;
    }

    public int cancelAllForTag(String tag) {
        return cancelAll(mJobStorage.getAllJobRequests(tag, true));
    }

    public int cancelAll() {
        return cancelAll(mJobStorage.getAllJobRequests(null, true));
    }

    /**
     * Counts only the requests that cancel actually found; one removed by another caller between
     * the read and the cancel is not counted, so 3 read with 1 already gone gives 2.
     */
    private int cancelAll(Set<WDJobRequest> requests) {
        int count = 0;
        for (WDJobRequest request : requests) {
            if (cancel(request.getJobId())) {
                count++;
            }
        }
        return count;
    }

    public JobStorage getJobStorage() {
        return mJobStorage;
    }

    WDJobProxy getJobProxy(WDJobRequest request) {
        return mJobProxy;
    }

    WDJobExecutor getJobExecutor() {
        return mJobExecutor;
    }

    JobCreatorHolder getJobCreatorHolder() {
        return mJobCreatorHolder;
    }

    Context getContext() {
        return mContext;
    }
}
