/*
 * IntentService variant of the reschedule pass. schedule starts it through
 * WakeLocks.startWakefulService, and onHandleIntent, which IntentService runs on its worker
 * thread, does the same cancel-and-rebuild of stored requests as WDJobRescheduleJobService.
 * Periodic requests restart at their next interval boundary, flex-periodic ones are re-posted as
 * cloned, and overdue one-offs are cancelled unless they may run late. The finally block completes
 * the wakeful intent whether or not the pass throws.
 */
package com.fenvolin.android.lib.wdjobmanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fenvolin.android.lib.wdjobmanager.utils.LogRecorder;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.Set;

/**
 * This service reschedules the stored jobs that are not currently running.
 */
public final class WDJobRescheduleService extends IntentService {

    private static Logger logger = LoggerFactory.getLogger(WDJobRescheduleService.TAG);

    /**
     * Schedules an execution of this {@link android.app.IntentService}.
     */
    static void schedule(Context context) {
        Intent intent = new Intent(context, WDJobRescheduleService.class);
        // The service is started under a wake lock that WakeLocks holds until
        // completeWakefulIntent is called in onHandleIntent.
        WakeLocks.startWakefulService(context, intent);
    }

    public WDJobRescheduleService() {
        super(WDJobRescheduleService.TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        try {
            // A fixed 1000 ms pause on the worker thread before storage is read.
            SystemClock.sleep(1000);

            logger.d("Reschedule service started");
            LogRecorder.record("JobRescheduleService" + "Reschedule service started");
            // reschedule periodic jobs and all non periodic jobs
            WDJobManager jobManager = WDJobManager.getInstance(this);
            Set<WDJobRequest> requests = jobManager.getJobStorage().getAllJobRequests(null, true);

            int rescheduledJobs = 0;
            for (WDJobRequest request : requests) {
                // Requests that have started and still have a live job in the manager are left
                // alone.
                boolean needsReschedule = !request.isStarted() || jobManager.getJob(request.getJobId()) == null;
                if (!needsReschedule) {
                    continue;
                }

                jobManager.getJobProxy(request).cancel(request);

                if (request.isPeriodic()) {
                    long currentTime = System.currentTimeMillis();
                    long scheduledAt = request.getScheduledAt();
                    long startInMs;

                    // A delay of zero or more results whenever the first start is still ahead.
                    if (scheduledAt + request.getStartMs() >= currentTime) {
                        startInMs = scheduledAt + request.getStartMs() - currentTime;
                    } else {
                        // start missed: wait until the next interval boundary
                        long diff = currentTime - scheduledAt - request.getStartMs();
                        long multiplier = diff / request.getIntervalMs();
                        // Only the part of the current interval already spent is subtracted: with
                        // interval 60000 and diff 125000, 5000 ms have passed, so the job starts
                        // in 55000 ms.
                        startInMs = request.getIntervalMs() - (diff - request.getIntervalMs() * multiplier);
                    }

                    request.cloneBuilderWithDelay(startInMs).build().schedule();
                    rescheduledJobs++;
                    logger.d("普通周期任务处理逻辑，重新调度后首次执行时间为" + startInMs / 1000L + "s后。");
                    LogRecorder.record("JobRescheduleService" + "普通周期任务处理逻辑，重新调度后首次执行时间为" + startInMs / 1000L + "s后。");
                } else if (request.isFlexPeriodic()) {
                    request.cloneFlexBuilder()
                            .build()
                            .schedule();
                    rescheduledJobs++;
                    logger.d("弹性周期任务处理逻辑，即将重新调度");
                    LogRecorder.record("JobRescheduleService" + "弹性周期任务处理逻辑，即将重新调度");
                } else {
                    // check whether the job is out dated
                    if (request.getScheduledAt() + request.getEndMs() < System.currentTimeMillis() && !request.runsWhenOverdue()) {
                        logger.w("普通任务重新调度信息：任务已过期，放弃重新调度");
                        LogRecorder.record("JobRescheduleService" + "普通任务重新调度信息：任务已过期，放弃重新调度");
                        jobManager.cancel(request.getJobId());
                        continue;
                    }

                    request.cloneBuilder()
                            .build()
                            .schedule();
                    rescheduledJobs++;
                    logger.d("普通任务处理逻辑，即将重新调度");
                    LogRecorder.record("JobRescheduleService" + "普通任务处理逻辑，即将重新调度");
                }
            }

            logger.d("Reschedule " + rescheduledJobs + " jobs of " + requests.size() + " jobs");
            LogRecorder.record("JobRescheduleService" + "Reschedule " + rescheduledJobs + " jobs of " + requests.size() + " jobs");
        } catch (Exception e) {
            logger.e("恢复出现异常：" + e.toString());
            LogRecorder.record("JobRescheduleService" + "重新调度出现异常:" + e.toString());
        } finally {
            // Runs on success and failure alike, so the wakeful start begun in schedule is always
            // completed.
            WakeLocks.completeWakefulIntent(intent);
        }
    }

    private static final String TAG = "JobRescheduleService";

}
