/*
 * Tests local notifications driven by localNotification commands. Each "set" stores a job request
 * in WDJobManager, and Robolectric's alarm manager fires the alarms as the main looper's clock
 * advances. The resulting notification is posted under the hashCode of the command's id. setUp
 * enables alarm auto-scheduling before BifrostRun.start, so alarms set from then on fire during
 * advance. set turns "+N" offsets into absolute epoch seconds, advance moves the clock, and runs
 * counts lines in the trace file.
 */
package com.fenvolin.android.lib.bifrost_extension.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.fenvolin.android.lib.bifrost.Bifrost;
import com.fenvolin.android.lib.bifrost_extension.BifrostRun;
import com.fenvolin.android.lib.wdjobmanager.WDJobManager;
import com.fenvolin.weishop.base.bifrost.BifrostCallback;
import com.fenvolin.weishop.base.init.UpdateRun;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Local notifications set, removed and removed all by remote command, fired by Robolectric's clock and alarms. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Must be on before any job is scheduled, or the alarms would never fire when the clock
        // moves.
        ShadowAlarmManager.setAutoSchedule(true);
        BifrostRun.start(context);
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void push(String message) throws Exception {
        Bifrost.dispatchData(context, BifrostRun.command("localNotification", message));
    }

    /** A "set" whose times are given as seconds from now (epoch seconds in the message). */
    private void set(String id, String times) throws Exception {
        // Times are epoch seconds. With now = 1000, "'exactTime':'+60'" becomes
        // "'exactTime':'1060'"; only the "+60" is replaced, so the quotes stay.
        long now = System.currentTimeMillis() / 1000;
        Matcher matcher = Pattern.compile("\\+(\\d+)").matcher(times);
        StringBuffer absolute = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(absolute, String.valueOf(now + Long.parseLong(matcher.group(1))));
        }
        matcher.appendTail(absolute);
        // The times are placed inside params next to the title, description and an extras object
        // holding route_data and t.
        push("{'id':'" + id + "','module':'localNotification','action':'set','params':{'title':'Title " + id + "',"
                + "'description':'Text " + id + "'," + absolute + ",'extras':{'route_data':'shop://order/" + id + "','t':'7'}}}");
    }

    private void advance(int seconds) {
        // idleFor advances Robolectric's main-looper clock and runs what falls due, including
        // auto-scheduled alarms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Notification posted(String id) {
        // Looks up the notification by the hashCode of the command id.
        return notifications.getNotification(id.hashCode());
    }

    private int runs(String line) throws Exception {
        // The line is used as a regex. The limit -1 keeps a trailing empty piece, so two
        // occurrences, even at the end of the file, give three pieces and a count of 2.
        return BifrostRun.trace(context).split(line, -1).length - 1;
    }

    @Test
    public void windowExactAndPeriodicNotificationsArePostedWhenTheirTimeComes() throws Exception {
        // the host's launcher page, which a notification opens with its route
        ComponentName launcher = new ComponentName(context.getPackageName(), "host.Launcher");
        // Registers both the activity and a MAIN/LAUNCHER filter, so a launcher lookup for this
        // package resolves to host.Launcher.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, main);
        set("win", "'startTime':'+20','endTime':'+40'");
        set("exact", "'exactTime':'+60'");
        set("period", "'triggerTime':'+90','intervalTime':'120'");
        // All three requests are stored right after the pushes, before any time passes.
        assertEquals(3, WDJobManager.getInstance().getJobStorage().getAllJobRequests(null, true).size());

        // At +10 no window has opened. At +45 only the +20..+40 window has passed, since exact is
        // due at +60.
        advance(10);
        assertEquals(0, notifications.size());
        advance(35);
        UpdateRun.await(() -> posted("win") != null);
        assertEquals(1, notifications.size());
        // The clock reaches +65, past exact's +60, and then +95, past period's first trigger at
        // +90.
        advance(20);
        UpdateRun.await(() -> posted("exact") != null);
        advance(30);
        UpdateRun.await(() -> posted("period") != null);

        Notification notification = posted("exact");
        assertEquals("Title exact", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text exact", notification.extras.getString(Notification.EXTRA_TEXT));
        // The push data flattens extras into top-level fields, adds fr equal to the id, and leaves
        // out the time fields.
        JSONObject pushData = new JSONObject(notification.extras.getString(BifrostCallback.EXTRA_PUSH_DATA));
        assertEquals("exact", pushData.getString("id"));
        assertEquals("exact", pushData.getString("fr"));
        assertEquals("shop://order/exact", pushData.getString("route_data"));
        assertEquals("7", pushData.getString("t"));
        assertFalse(pushData.has("exactTime") || pushData.has("extras"));
        // an earlier notification still opens its own route once a later one is posted
        assertEquals("shop://order/win", shadowOf(posted("win").contentIntent).getSavedIntent().getStringExtra("route_data"));

        // the one-off requests are done; the periodic one is planned again and runs a period later
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Both one-off requests have been removed, the periodic one remains with one traced run,
        // and one alarm is set for its next run.
        UpdateRun.await(() -> WDJobManager.getInstance().getJobStorage().getAllJobRequests(null, true).size() == 1
                && runs("普通周期任务执行成功") == 1 && alarms.getScheduledAlarms().size() == 1);
        // 120 seconds is the intervalTime, so the periodic job runs a second time.
        advance(120);
        UpdateRun.await(() -> runs("普通周期任务执行成功") == 2);
    }

    @Test
    public void removeCancelsByIdAndRemoveAllCancelsAll() throws Exception {
        set("keep", "'exactTime':'+60'");
        set("drop", "'exactTime':'+60'");
        // remove cancels only the ids listed in cancelIds.
        push("{'id':'r1','action':'remove','params':{'cancelIds':['drop']}}");
        assertEquals(1, WDJobManager.getInstance().getJobStorage().getAllJobRequests("keep", true).size());
        assertTrue(WDJobManager.getInstance().getJobStorage().getAllJobRequests("drop", true).isEmpty());
        // 70 seconds passes keep's +60; drop was cancelled and never posts.
        advance(70);
        UpdateRun.await(() -> posted("keep") != null);
        assertEquals(1, notifications.size());

        set("a", "'exactTime':'+30'");
        set("b", "'triggerTime':'+30','intervalTime':'60'");
        // removeAll empties the storage, the periodic request b included.
        push("{'id':'r2','action':'removeAll','params':{}}");
        assertTrue(WDJobManager.getInstance().getJobStorage().getAllJobRequests(null, true).isEmpty());
        // Both +30 times pass. The sleep and the extra idle give any stray background work time to
        // post, yet the count stays at keep's single notification.
        advance(100);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
    }
}
