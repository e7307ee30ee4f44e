/*
 * Tests PatchUpdateInitTask and PathUpdateHelper.checkAndUpgradePatch against patch lists served
 * as static config by a loopback gateway, which also serves a test APK as /files/patch.apk. setUp
 * serves that file and takes its md5; entry() builds one "hot_patch.fileInfos" item from version
 * bounds and a white list. A patch counts as applied when the APK's bytes sit in the app's private
 * "patch" dir as md5 + ".apk". A patch that doesn't match leaves no request for the file and no
 * such file.
 */
package com.fenvolin.weishop.base.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.qualator.framework.init.InitTask;
import com.qualator.framework.init.InitTaskRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** Job 2: the patch update task against "hot_patch.fileInfos" (app version 1.0.0, SDK 35), and job 3. */
@RunWith(RobolectricTestRunner.class)
public class PatchUpdateInitTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    private UpdateRun run;
    private String url;
    private String md5;

    @Before
    public void setUp() throws Exception {
        // The run's data folder is the gateway's root, so the file served below is the one whose
        // md5 is taken.
        run = new UpdateRun(folder.getRoot());
        url = run.serveFile("bundles/demo-bundle.apk", "patch.apk");
        md5 = run.md5Of("patch.apk");
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * The SDK bounds 21 to 40 hold SDK 35, so only the version bounds and the white list decide
     * whether an entry matches.
     */
    private String entry(String minVersion, String maxVersion, String whiteList) {
        return "{'file_url':'" + url + "','file_md5':'" + md5 + "','min_version':'" + minVersion + "','max_version':'"
                + maxVersion + "','min_sdk_version':'21','max_sdk_version':'40','white_list':[" + whiteList + "]}";
    }

    private void runTask() {
        // The runner is driven as the host drives it, with the one task at the application
        // runtime; the check expects one item back.
        InitTaskRunner host = new InitTaskRunner(true);
        host.addTasks(Collections.<InitTask>singletonList(new PatchUpdateInitTask()));
        assertEquals(1, host.run(InitTask.TaskRuntime.application).size());
    }

    /**
     * Where an applied patch is expected: "patch" dir, named by the served file's md5.
     */
    private File applied() {
        return new File(context.getDir("patch", Context.MODE_PRIVATE), md5 + ".apk");
    }

    @Test
    public void thePatchForThisVersionIsDownloadedAndApplied() throws Exception {
        // 0.9.0 to 1.2.0 holds app version 1.0.0 and the white list is empty, so this entry
        // matches.
        run.serveConfig(context, "{'hot_patch':{'fileInfos':[" + entry("0.9.0", "1.2.0", "") + "]}}", "hot_patch", "fileInfos");
        runTask();
        UpdateRun.await(() -> applied().isFile());
        assertArrayEquals(UpdateRun.resource("bundles/demo-bundle.apk"), Files.readAllBytes(applied().toPath()));
    }

    @Test
    public void entriesForAnotherVersionOrOtherClientsFetchNothing() throws Exception {
        // The first entry starts at 2.0.0, above 1.0.0; the second matches 1.0.0 but lists only
        // another client.
        String others = entry("2.0.0", "2.9.9", "") + "," + entry("1.0.0", "1.0.0", "'some-other-cuid'");
        run.serveConfig(context, "{'hot_patch':{'fileInfos':[" + others + "]}}", "hot_patch", "fileInfos");
        runTask();
        // Nothing should happen, so there is no condition to await; half a second of idling gives
        // any download time to start.
        UpdateRun.settle();
        // Each request for the file would add its range and ';', so an empty string means it was
        // never requested.
        assertEquals("", run.fileRequests("patch.apk"));
        assertFalse(applied().exists());
    }

    @Test
    public void checkAndUpgradePatchAppliesTheFirstEligibleVdpatch() throws Exception {
        // Switch p1 is enabled for everyone (empty white list), and the patch under key p1 targets
        // 1.0.0, so it is eligible.
        run.serveConfig(context, "{'vdpatch':{'switchs':[{'key':'p1','whiteList':'','enable':true}],'patchs':[{'key':'p1',"
                + "'appVersion':'1.0.0','patchName':'fix','url':'" + url + "','md5':'" + md5 + "'}]}}", "vdpatch", "patchs");
        // Called directly, outside the task runner.
        PathUpdateHelper.checkAndUpgradePatch();
        UpdateRun.await(() -> applied().isFile());
        assertArrayEquals(UpdateRun.resource("bundles/demo-bundle.apk"), Files.readAllBytes(applied().toPath()));
    }
}
