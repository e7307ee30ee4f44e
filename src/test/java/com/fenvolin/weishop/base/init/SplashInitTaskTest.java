/*
 * Tests SplashInitTask by writing a splash list to pbserver/splash.list/1.0.json under the
 * gateway's folder and launching a bundle that holds only this task through the host. A full entry
 * should leave its id, image URL, stand time, jump URL and show count in preferences, with its
 * image at the task's image path. An empty object should leave the URL preference empty and no
 * cached image. The task finishes later, so each test waits on a preference value or a log line
 * before it checks.
 */
package com.fenvolin.weishop.base.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.weishop.configcenter.GatewayRun;
import com.qualator.framework.bundle.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The splash task, run as the host runs it, against the loopback gateway's splash list. */
@RunWith(RobolectricTestRunner.class)
public class SplashInitTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private GatewayRun run;

    @Before
    public void setUp() throws Exception {
        // The gateway serves from the test's temporary folder, which is also where serve() writes
        // the list.
        run = new GatewayRun(folder.getRoot());
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private void serve(String splash) throws Exception {
        // The path the gateway answers the splash-list request from.
        File list = new File(folder.getRoot(), "pbserver/splash.list/1.0.json");
        list.getParentFile().mkdirs();
        // Single quotes become double quotes, so the tests can write JSON without escaping.
        Files.write(list.toPath(), splash.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        ((HostApplication) app).launch(new LightRun.LightBundle(new SplashInitTask()));
    }

    @Test
    public void savesTheSplashInfoAndItsImage() throws Exception {
        // A few bytes; the test reads them back from the image path and compares them byte for
        // byte.
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 7, 7, 7};
        new File(folder.getRoot(), "files").mkdirs();
        Files.write(new File(folder.getRoot(), "files/splash.jpg").toPath(), image);
        String url = System.getProperty("thor.gateway") + "/files/splash.jpg";
        // startDate 1 and the far endDate put the current time inside the window, which lets the
        // entry be shown now.
        serve("{'id':'s2','startDate':1,'endDate':4102444800000,'stand_time':3,'jumpurl':'kdbridge://page','show_times':2,"
                + "'imgUrl':'" + url + "'}");
        // The show count reaching 2 means the entry was saved; the other preferences are checked
        // after it.
        UpdateRun.await(() -> WDPreferenceUtils.loadInt(app, "sp_key_splash_show_time", 0) == 2);
        assertEquals("s2", WDPreferenceUtils.loadString(app, "sp_key_splash_id", ""));
        assertEquals(url, WDPreferenceUtils.loadString(app, "sp_key_splash_url", ""));
        assertEquals(3, WDPreferenceUtils.loadInt(app, "sp_key_splash_stand_time", 0));
        assertEquals("kdbridge://page", WDPreferenceUtils.loadString(app, "sp_key_splash_jumpurl", ""));
        assertArrayEquals(image, Files.readAllBytes(new File(SplashInitTask.getSplashImagePath()).toPath()));
    }

    @Test
    public void anEmptyListSavesNothing() throws Exception {
        serve("{}");
        // With nothing to save, the only sign that the task is done is this exact log message.
        UpdateRun.await(() -> hasLog("Obtain splash success: {}"));
        assertEquals("", WDPreferenceUtils.loadString(app, "sp_key_splash_url", ""));
        assertFalse(SplashInitTask.isSplashImageCached());
    }

    /**
     * Needs an exact match on the message, unlike UpdateRun.logged, which looks for a substring
     * within one tag.
     */
    private static boolean hasLog(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
