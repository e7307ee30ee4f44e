/*
 * Boots the bundle once through a host application that adds Light's host part, then follows the
 * app into the foreground, into the background, back again, and through a config change. servers()
 * fills a loopback gateway with static and abtest configs and a splash entry whose image is served
 * from the same folder. It also starts a loopback Light server, and the host points Light at that
 * server's port after launch. The test reads the InitTaskRunner log to list the tasks run at each
 * moment. It counts tagged log lines to show each lifecycle step and the config-change broadcast
 * happened exactly once.
 */
package com.fenvolin.weishop.base.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.android.lib.wdutils.WDLocalBroadcastUitl;
import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.weishop.configcenter.ConfigCenter;
import com.fenvolin.weishop.configcenter.GatewayRun;
import com.qualator.framework.bundle.BundleApplication;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.lib.light.LightHelper;
import com.qualator.lib.light.network.packet.PacketConstants.PacketCommand;
import com.qualator.lib.light.network.ConnectionManager;
import com.qualator.lib.light.network.session.ReconnectManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loopback.LightServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The bundle's start as the host runs it: the manifest's host starts BaseLibraryApplication and its task list,
 * then the app comes to the foreground, goes to the background and back, and its config changes. One boot: a
 * second one in the same process would meet the first one's Light.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BundleStartTest.Host.class)
public class BundleStartTest {
    /**
     * Class-wide, so the gateway files written in servers() last for the whole class rather than
     * one test.
     */
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();
    /**
     * One server for the class; servers() starts it and keeps its port in lightPort.
     */
    private static final LightServer light = new LightServer();
    private static GatewayRun run;
    private static int lightPort;

    /** The manifest's host with Light's host part, as the start does it. */
    public static class Host extends HostApplication {
        @Override
        public List<String> launch(BundleApplication bundleApplication) {
            // a new process: no receivers of an earlier test's bundle
            ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
            // Added before super.launch, which starts the bundle's task list, so the host part is
            // in place for the tasks.
            LightRun.hostPart(this);
            List<String> ran = super.launch(bundleApplication);
            // Runs after launch returns; lightPort must already hold the port from servers().
            LightHelper.getInstance().setDebug(true, "127.0.0.1", lightPort);
            return ran;
        }
    }

    @BeforeClass
    public static void servers() throws Exception {
        run = new GatewayRun(folder.getRoot());
        run.putConfig("appconf.static", 1, "{'guid':{'value':'guid-9'}}");
        run.putConfig("appconf.abtest", 1, "{}");
        File files = new File(folder.getRoot(), "files");
        files.mkdirs();
        // A five-byte file the splash entry's imgUrl points at, enough for the splash task to
        // fetch and cache.
        Files.write(new File(files, "splash.jpg").toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        File splash = new File(folder.getRoot(), "pbserver/splash.list/1.0.json");
        splash.getParentFile().mkdirs();
        String address = System.getProperty("thor.gateway");
        // imgUrl is built from the thor.gateway system property plus /files/splash.jpg, the file
        // written just above; the id s1 is checked after start-up.
        Files.write(splash.toPath(), ("{\"id\":\"s1\",\"startDate\":1,\"endDate\":4102444800000,\"imgUrl\":\""
                + address + "/files/splash.jpg\"}").getBytes(StandardCharsets.UTF_8));
        // The Light server starts last, and its port is kept for Host.launch.
        lightPort = light.start();
    }

    @AfterClass
    public static void stopServers() {
        run.stop();
        light.stop();
    }

    @After
    public void disconnect() {
        // Drops the Light connection and resets reconnect state so no live client is left on the
        // class-wide server.
        ConnectionManager.getInstance(RuntimeEnvironment.getApplication()).disconnect();
        ReconnectManager.getInstance(RuntimeEnvironment.getApplication()).reset();
    }

    @Test
    public void startsAsTheHostRunsIt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // ran keeps log order, so this also checks that the application-moment tasks ran in
        // exactly this sequence.
        assertEquals(Arrays.asList("FastJsonInitTask", "StrictModeInitTask", "ConfigCenterInitTask", "IMLightTask",
                "BifrostRegisterTask", "SplashInitTask", "BundleUpdateInitTask", "PatchUpdateInitTask",
                "AddShortcutInitTask", "FileClearTask"), ran("application"));
        // Waits for three asynchronous results together: Light connected, the static config at
        // version 1 as putConfig stored it, and the splash image cached.
        UpdateRun.await(() -> LightHelper.getInstance().isConnect() && ConfigCenter.getInstance().getStaticVersion() == 1
                && SplashInitTask.isSplashImageCached());
        // s1 is the id of the splash entry written in servers(), saved once the splash task has
        // read the list.
        assertEquals("s1", WDPreferenceUtils.loadString(app, "sp_key_splash_id", ""));
        assertTrue(light.commands().toString(), light.commands().contains(PacketCommand.CONNECT));

        // the first page comes up, the app goes to the background and comes back
        Robolectric.buildActivity(Activity.class).setup().pause().stop().restart().start().resume();
        // Idling the main looper runs the lifecycle callbacks and any work posted to it, so the
        // log checks below see everything.
        shadowOf(Looper.getMainLooper()).idle();
        // The first start and the return from the background are each logged exactly once under
        // LIBRARY_BASE.
        assertEquals(1, logs("LIBRARY_BASE", "990000 [首次启动").size());
        assertEquals(1, logs("LIBRARY_BASE", "990000 [唤醒").size());
        // Returning to the foreground runs the active-moment tasks, checked here in logged order.
        assertEquals(Arrays.asList("ConfigCenterInitTask", "IMLightTask", "BundleUpdateInitTask",
                "PatchUpdateInitTask", "AppActiveTask"), ran("active"));

        // Counts earlier bundle switch lines, so the check below sees exactly one new line caused
        // by the broadcast.
        int checks = logs("bundle", "bundle switch").size();
        WDLocalBroadcastUitl.sendBroadcast(RuntimeEnvironment.getApplication(),
                new Intent("qualator.intent.action.APP_CONFIG_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checks + 1, logs("bundle", "bundle switch").size());
    }

    /** The simple names of the tasks that ran at this moment, in order. */
    private static List<String> ran(String moment) {
        // Keeps the text after the last dot of each matching message; for example "application:
        // com.x.FastJsonInitTask" gives FastJsonInitTask. A message with no dot is kept whole,
        // prefix included.
        List<String> ran = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InitTaskRunner")) {
            if (item.msg.startsWith(moment + ": ")) {
                ran.add(item.msg.substring(item.msg.lastIndexOf('.') + 1));
            }
        }
        return ran;
    }

    /**
     * Returns every message under tag that starts with start, in logged order, or an empty list
     * when none match.
     */
    private static List<String> logs(String tag, String start) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                found.add(item.msg);
            }
        }
        return found;
    }
}
