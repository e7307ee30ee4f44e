/*
 * Tests WDJobManager through FlakyJob, whose result depends on the static RUNS counter. newProcess
 * clears the manager singleton via BifrostRun.freshProcess and creates a new manager over the same
 * context, so stored requests survive while in-memory state does not. setUp resets RUNS and
 * enables alarm auto-scheduling before creating the first manager. One test follows a RESCHEDULE
 * result to a second run under a new job id. The other cancels every alarm, restarts the manager
 * and drives the reschedule service to post the stored request again.
 */
package com.fenvolin.android.lib.wdjobmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.fenvolin.android.lib.bifrost_extension.BifrostRun;
import com.fenvolin.android.lib.wdjobmanager.utils.support.WDPersistableBundleCompat;
import com.fenvolin.weishop.base.init.UpdateRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** The job manager: a RESCHEDULE result runs the job again; stored requests outlive the manager and are re-posted. */
@RunWith(RobolectricTestRunner.class)
public class WDJobManagerTest {
    /**
     * Static, because the manager creates its own job instances; setUp resets it for each test.
     */
    private static final AtomicInteger RUNS = new AtomicInteger();

    /** Asks to be rescheduled on its first run, succeeds after. */
    public static class FlakyJob extends WDJob {
        @Override
        protected Result onRunJob(Params params) {
            // incrementAndGet returns 1 only on the first run, so only that run asks to be
            // rescheduled.
            return RUNS.incrementAndGet() == 1 ? Result.RESCHEDULE : Result.SUCCESS;
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private WDJobManager manager;

    @Before
    public void setUp() throws Exception {
        ShadowAlarmManager.setAutoSchedule(true);
        RUNS.set(0);
        manager = newProcess();
    }

    /** A job manager as a new process creates it, over the same storage. */
    private WDJobManager newProcess() throws Exception {
        BifrostRun.freshProcess();
        WDJobManager created = WDJobManager.create(context);
        // The creator maps only the tag "flaky" to a job and returns null for any other tag.
        created.addJobCreator(tag -> "flaky".equals(tag) ? new FlakyJob() : null);
        return created;
    }

    private void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aJobThatAsksToBeRescheduledRunsAgain() throws Exception {
        // "flaky" is matched by the job creator and "flaky-1" is the tag looked up in storage. The
        // job is exact at 1000 ms, so 2 seconds is enough.
        final int first = new WDJobRequest.Builder("flaky", "flaky-1").setExact(1000).build().schedule();
        advance(2);
        // After the first run, one request remains under flaky-1, but it is no longer the one with
        // the original id.
        UpdateRun.await(() -> RUNS.get() == 1 && manager.getJobStorage().getAllJobRequests("flaky-1", true).size() == 1
                && manager.getJobStorage().get(first) == null);
        int second = manager.getJobStorage().getAllJobRequests("flaky-1", true).iterator().next().getJobId();
        assertNotEquals(first, second);

        advance(2);
        // The second run succeeds, and the storage is then empty.
        UpdateRun.await(() -> RUNS.get() == 2 && manager.getJobStorage().getAllJobRequests(null, true).isEmpty());
    }

    @Test
    public void requestsOutliveTheManagerAndTheRescheduleServicePostsThemAgain() throws Exception {
        WDPersistableBundleCompat extras = new WDPersistableBundleCompat();
        extras.putString("params", "{\"title\":\"t\"}");
        int id = new WDJobRequest.Builder("flaky", "flaky-1").setExact(60000).setExtras(extras).setPersisted(true).build().schedule();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // the device restarts: the alarms are gone, the storage stays
        shadowOf(alarms).getScheduledAlarms().forEach(alarm -> alarms.cancel(alarm.operation));
        // The new manager reads the request back from storage with its id, tag and extras intact.
        WDJobManager restarted = newProcess();

        Set<WDJobRequest> stored = restarted.getJobStorage().getAllJobRequests(null, true);
        assertEquals(1, stored.size());
        WDJobRequest request = stored.iterator().next();
        assertEquals(id, request.getJobId());
        assertEquals("flaky-1", request.getTag());
        assertEquals("{\"title\":\"t\"}", request.getExtras().getString("params", ""));
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, scheduler.getAllPendingJobs().size());

        WDJobRescheduleJobService service = Robolectric.setupService(WDJobRescheduleJobService.class);
        // onStartJob(null) returns true, meaning the work goes on off this call, so the test waits
        // for the job to finish.
        assertTrue(service.onStartJob(null));
        UpdateRun.await(() -> shadowOf(service).getIsJobFinished());
        // The reschedule service sets one alarm again for the stored request.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // At 30 seconds the 60000 ms exact time has not come. The next 31 seconds pass it, giving
        // the first run.
        advance(30);
        assertEquals(0, RUNS.get());
        advance(31);
        UpdateRun.await(() -> RUNS.get() == 1);
    }
}
