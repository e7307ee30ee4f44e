package com.fenvolin.android.lib.wdjobmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fenvolin.android.lib.wdjobmanager.utils.LogRecorder;

import java.util.concurrent.Future;

/**
 * Fires requests through AlarmManager (elapsed real time, waking the device): an exact request at its time, a
 * window request in its window. The alarm reaches {@link WDJobAlarmReceiver}, which calls {@link #execute(int)}.
 */
final class WDJobProxy {
    /**
     * The intent extra that carries the job id to WDJobAlarmReceiver; execute(int) receives that
     * id.
     */
    static final String EXTRA_JOB_ID = "com.fenvolin.android.lib.wdjobmanager.JOB_ID";

    private final Context mContext;

    WDJobProxy(Context context) {
        mContext = context;
    }

    /** The first run, startMs..endMs from now. */
    void plan(WDJobRequest request) {
        setAlarm(request, request.getStartMs(), request.getEndMs());
    }

    public void cancel(WDJobRequest request) {
        // FLAG_NO_CREATE returns the existing PendingIntent or null, so cancelling a request that
        // was never planned creates nothing.
        PendingIntent pendingIntent = pendingIntent(request.getJobId(), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarmManager().cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Runs the stored request (none: it was cancelled) through the executor and waits for it. A one-off
     * request leaves the storage; a periodic one is planned for its next period unless it was cancelled.
     */
    void execute(int jobId) {
        WDJobManager manager = WDJobManager.getInstance(mContext);
        JobStorage storage = manager.getJobStorage();
        WDJobRequest request = storage.get(jobId);
        if (request == null) {
            LogRecorder.record("WDJobProxy job " + jobId + " is gone, nothing to run");
            return;
        }
        // The request is stored as started before it runs, so the storage shows it as running.
        request.setStarted(true);
        storage.put(request);
        try {
            WDJob job = manager.getJobCreatorHolder().createJob(request.getJobName());
            Future<WDJob.Result> future = manager.getJobExecutor().execute(mContext, request, job);
            if (future != null) {
                // Waiting on the future keeps the next alarm from being planned until this run has
                // finished. A failure inside the job is logged, and the finally block still runs.
                future.get();
            }
        } catch (Exception e) {
            LogRecorder.record("WDJobProxy running " + request + " failed: " + e);
        } finally {
            if (!request.isPeriodic() && !request.isFlexPeriodic()) {
                storage.remove(jobId);
            } else if (storage.get(jobId) != null) {
                request.setStarted(false);
                storage.put(request);
                if (request.isPeriodic()) {
                    setAlarm(request, request.getIntervalMs(), request.getIntervalMs());
                } else {
                    // For example, interval 60000 and flex 15000 give a window from 45000 to 60000
                    // ms from now.
                    setAlarm(request, request.getIntervalMs() - request.getFlexMs(), request.getIntervalMs());
                }
            }
        }
    }

    private void setAlarm(WDJobRequest request, long startMs, long endMs) {
        long now = SystemClock.elapsedRealtime();
        PendingIntent pendingIntent = pendingIntent(request.getJobId(), PendingIntent.FLAG_UPDATE_CURRENT);
        // A window with no width (endMs <= startMs) fires at its exact time. A periodic request
        // always lands here.
        if (request.isExact() || endMs <= startMs) {
            alarmManager().setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + startMs, pendingIntent);
        } else {
            alarmManager().setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + startMs, endMs - startMs, pendingIntent);
        }
    }

    private PendingIntent pendingIntent(int jobId, int flags) {
        Intent intent = new Intent(mContext, WDJobAlarmReceiver.class).putExtra(EXTRA_JOB_ID, jobId);
        // The request code is the job id, so each job has its own PendingIntent. Planning the same
        // id again replaces its alarm.
        return PendingIntent.getBroadcast(mContext, jobId, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }
}
