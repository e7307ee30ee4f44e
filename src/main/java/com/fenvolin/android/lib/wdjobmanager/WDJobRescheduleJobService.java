/*
 * Re-posts stored job requests through JobScheduler. schedule enqueues this service, and
 * onStartJob runs rescheduleJobs on a new thread and then calls jobFinished without asking for a
 * retry. For each stored request that has not started, or whose job the manager no longer knows,
 * the pass cancels it in its proxy and schedules a rebuilt copy. Periodic requests are aligned to
 * their interval, flex-periodic ones are re-posted as cloned, and one-off ones are re-posted
 * unless they are overdue and may not run late.
 */
package com.fenvolin.android.lib.wdjobmanager;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.os.SystemClock;

import com.fenvolin.android.lib.wdjobmanager.utils.LogRecorder;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.Set;

/**
 * JobService that re-posts stored job requests on a worker thread. schedule enqueues it with no
 * minimum latency.
 */
public class WDJobRescheduleJobService extends JobService {
    private static Logger logger = LoggerFactory.getLogger("JobRescheduleService");

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Rescheduling sleeps and touches storage, so it runs off the main thread. Returning true
        // tells JobScheduler that work continues until jobFinished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                rescheduleJobs();
                jobFinished(params, false);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stop by the system is not retried. The worker thread is not
        // interrupted and keeps running.
        return false;
    }

    public static void schedule(Context context) {

        ComponentName compnentName = new ComponentName(
                context.getPackageName(),
                WDJobRescheduleJobService.class.getName());

        PersistableBundle persistable = new PersistableBundle();
        // The id comes from the class name, so every call uses the same id. Calling schedule
        // again replaces the pending job instead of adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(Math.abs(WDJobRescheduleJobService.class.getName().hashCode()), compnentName);
        // Zero latency lets the job run as soon as the scheduler allows, and it also counts as the
        // constraint that JobInfo.Builder.build requires.
        builder.setMinimumLatency(0);
        builder.setExtras(persistable);
        JobInfo info = builder.build();

        //将任务添加到jobscheduler中
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = jobScheduler.schedule(info);

        logger.d("start JobScheduler Service,result:" + result);
    }

    private void rescheduleJobs() {

        try {
            // Waits INIT_WAIT_EXECUTION, 1000 ms, on the worker thread before storage is read.
            SystemClock.sleep(INIT_WAIT_EXECUTION);

            logger.d("Reschedule service started");
            LogRecorder.record("JobRescheduleService" + "Reschedule service started");
            // reschedule periodic jobs and all non periodic jobs
            WDJobManager jobManager = WDJobManager.getInstance(this);
            Set<WDJobRequest> requests = jobManager.getJobStorage().getAllJobRequests(null, true);

            int rescheduledJobs = 0;
            for (WDJobRequest request : requests) {
                // A started request is skipped only while the manager still has a job for its id.
                // An unstarted request is always rebuilt.
                boolean needsReschedule = !request.isStarted() || jobManager.getJob(request.getJobId()) == null;
                if (!needsReschedule) {
                    continue;
                }

                // Removes whatever the proxy has scheduled for this request before a fresh copy is
                // scheduled.
                jobManager.getJobProxy(request).cancel(request);

                if (request.isPeriodic()) {
                    long currentTime = System.currentTimeMillis();
                    long scheduledAt = request.getScheduledAt();
                    long startInMs;

                    // If the first start is still ahead, the delay is the time remaining:
                    // scheduledAt 0, startMs 5000 and now 2000 give 3000 ms.
                    if (scheduledAt + request.getStartMs() >= currentTime) {
                        startInMs = scheduledAt + request.getStartMs() - currentTime;
                    } else {
                        // start missed: wait until the next interval boundary
                        long diff = currentTime - scheduledAt - request.getStartMs();
                        long multiplier = diff / request.getIntervalMs();
                        // Example: scheduledAt 0, startMs 1000, interval 60000 and now 150000 give
                        // diff 149000 and multiplier 2, so startInMs is 60000 - 29000 = 31000.
                        // That lands at 181000, the end of the third interval after the first
                        // start.
                        startInMs = request.getIntervalMs() - (diff - request.getIntervalMs() * multiplier);
                    }

                    request.cloneBuilderWithDelay(startInMs).build().schedule();
                    rescheduledJobs++;
                    logger.d("普通周期任务处理逻辑，重新调度后首次执行时间为" + startInMs / 1000L + "s后。");
                    LogRecorder.record("JobRescheduleService" + "普通周期任务处理逻辑，重新调度后首次执行时间为" + startInMs / 1000L + "s后。");
                } else if (request.isFlexPeriodic()) {
                    request.cloneFlexBuilder().build().schedule();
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
        }
    }

    private static final long INIT_WAIT_EXECUTION = 1000;

}
