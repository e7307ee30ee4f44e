/*
 * Runs WDJob instances on a cached thread pool and tracks them while they run and after they end.
 * execute binds context and request to a fresh job, stores it in runningJobs under the request's
 * job id and submits a JobCallable. That callable holds a wake lock around the run, moves the job
 * into a 20-entry LRU of finished jobs and applies the result to its request. Every read and write
 * of the two collections goes through synchronized methods of this executor.
 */
package com.fenvolin.android.lib.wdjobmanager;

import android.content.Context;
import android.os.PowerManager;
import android.util.LruCache;
import android.util.SparseArray;

import com.fenvolin.android.lib.wdjobmanager.utils.LogRecorder;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class WDJobExecutor {
    private static Logger logger = LoggerFactory.getLogger("WDJobExecutor");
    /**
     * Three minutes, 180000 ms, used both when the wake lock is first acquired and when it is
     * renewed at run start.
     */
    private static final long jobTimeout = TimeUnit.MINUTES.toMillis(3);

    private final ExecutorService executor = Executors.newCachedThreadPool(Threading.JobThreadFactory.INSTANCE);
    private final SparseArray<WDJob> runningJobs = new SparseArray<>();
    /**
     * Holds at most 20 finished jobs. Adding a 21st evicts the least recently used one, after
     * which getJob for its id returns null.
     */
    private final LruCache<Integer, WDJob> finishedJobs = new LruCache<>(20);

    public WDJobExecutor() {
    }

    /**
     * Returns null when no job was created, and throws IllegalStateException when wasExecuted
     * shows the instance already ran. The JobCallable, and so its wake lock, is created while this
     * monitor is still held.
     */
    public synchronized Future<WDJob.Result> execute(Context context, WDJobRequest request, WDJob job) {
        if (job == null) {
            logger.w("JobCreator returned null for tag" + request.getTag());
            LogRecorder.record("WDJobExecutorJobCreator returned null for tag" + request.getTag());
            return null;
        }
        if (job.wasExecuted()) {
            LogRecorder.record("WDJobExecutor" + String.format(Locale.SIMPLIFIED_CHINESE,
                    "Job for tag %s was already run, a creator should always create a new Job instance", request.getTag()));
            throw new IllegalStateException(String.format(Locale.SIMPLIFIED_CHINESE,
                    "Job for tag %s was already run, a creator should always create a new Job instance", request.getTag()));
        }

        job.setContext(context).setRequest(request);
        logger.i("Executing " + request.toString() + ", context " + context.getClass().getSimpleName());
        LogRecorder.record("WDJobExecutorExecuting " + request.toString() + ", context " + context.getClass().getSimpleName());
        runningJobs.put(request.getJobId(), job);
        return executor.submit(new JobCallable(job));
    }

    public synchronized WDJob getJob(int id) {
        WDJob job = runningJobs.get(id);
        if (job == null) {
            job = finishedJobs.get(id);
        }
        return job;
    }

    public synchronized Set<WDJob> getAllJobs() {
        return getJobs(null);
    }

    /**
     * A null tag matches every job. Running jobs are collected first, then finished ones, and the
     * HashSet keeps an instance found in both only once.
     */
    public synchronized Set<WDJob> getJobs(String tag) {
        Set<WDJob> jobs = new HashSet<>();
        WDJob job;
        for (int i = 0; i < runningJobs.size(); i++) {
            job = runningJobs.valueAt(i);
            if (tag == null || tag.equals(job.getParams().getTag())) {
                jobs.add(job);
            }
        }

        for (WDJob doneJob : finishedJobs.snapshot().values()) {
            if (tag == null || tag.equals(doneJob.getParams().getTag())) {
                jobs.add(doneJob);
            }
        }
        return jobs;
    }

    private synchronized void moveToFinished(WDJob job) {
        int jobId = job.getParams().getId();
        // The running entry is found by value, not by key. The finished entry is stored under the
        // id read from the job's params.
        int index = runningJobs.indexOfValue(job);
        if (index >= 0) {
            runningJobs.removeAt(index);
        }
        finishedJobs.put(jobId, job);
    }

    private final class JobCallable implements Callable {
        private final WDJob job;
        private final PowerManager.WakeLock wakeLock;

        private JobCallable(WDJob job) {
            this.job = job;

            wakeLock = WakeLocks.acquireWakeLock(job.getContext(), "JobExecutor", jobTimeout);
        }

        @Override
        public Object call() throws Exception {
            return runJob();
        }

        /**
         * The wake lock is renewed before the job starts. The finally block moves the job to
         * finished and releases the lock whether the run returned or threw; a null or
         * no-longer-held lock is only logged.
         */
        public WDJob.Result runJob() throws Exception {
            try {
                WakeLocks.renewWakeLock(job.getContext(), wakeLock, jobTimeout);
                return executeJob();
            } finally {
                moveToFinished(job);

                if (wakeLock == null || !wakeLock.isHeld()) {
                    logger.w("Wake lock was not held after job " + job.toString() + " was done. The job took too long to complete. This could have unintended side effects on your app.");
                    LogRecorder.record("WDJobExecutorWake lock was not held after job " + job.toString() + " was done. The job took too long to complete. This could have unintended side effects on your app.");
                }

                WakeLocks.releaseWakeLock(wakeLock);
            }
        }

        private WDJob.Result executeJob() {
            WDJob.Result result;
            try {
                result = job.runJob();
                logger.i("Finished " + job);
                LogRecorder.record("WDJobExecutorFinished " + job);
                applyResult(result);
            } catch (Throwable t) {
                logger.e(t.toString() + "Crashed " + job.toString());
                LogRecorder.record("WDJobExecutor" + t.toString() + "Crashed " + job.toString());
                result = job.getFailureResult();
            }
            return result;
        }

        private void applyResult(WDJob.Result result) {
            WDJobRequest request = job.getParams().getRequest();
            // The condition reduces to: not periodic, not flex-periodic, and result equal to
            // RESCHEDULE. A one-off job returning RESCHEDULE gets a new job id from reschedule,
            // while a periodic job returning anything but SUCCESS reaches onPeriodicFailure.
            if (!(request.isPeriodic() || request.isFlexPeriodic() || !WDJob.Result.RESCHEDULE.equals(result))) {
                int newJobId = request.reschedule(true, true);
                job.updateJobId(newJobId);
            } else if (request.isPeriodic() && !WDJob.Result.SUCCESS.equals(result)) {
                request.onPeriodicFailure();
            } else if (request.isFlexPeriodic() && !WDJob.Result.SUCCESS.equals(result)) {
                request.onPeriodicFailure();
            }
        }
    }
}
