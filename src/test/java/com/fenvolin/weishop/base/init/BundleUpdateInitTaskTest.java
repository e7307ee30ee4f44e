/*
 * Runs BundleUpdateInitTask alone through an InitTaskRunner against a loopback gateway that serves
 * a demo bundle file and a vdplugin config. serve() builds that config's switch and bundle lists,
 * and each test chooses the md5, the switch state and the white list. The tests then check what
 * was installed under the plugins directory, how the file was fetched, and what BundleUpdateHelper
 * reports.
 */
package com.fenvolin.weishop.base.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.fenvolin.weishop.framework.SharedStorage;
import com.qualator.framework.bundle.BundleManager;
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
import java.util.List;

/** Job 1: the bundle update task, run as the host runs it, against the loopback gateway (app version 1.0.0). */
@RunWith(RobolectricTestRunner.class)
public class BundleUpdateInitTaskTest {
    /**
     * The demo bundle's package; installedVersion and the install path both look it up by this
     * name.
     */
    private static final String PKG = "com.fenvolin.weishop.demo";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    private UpdateRun run;
    private String url;

    @Before
    public void setUp() throws Exception {
        // A fresh run in each test's own folder; serveFile returns the URL that both bundle
        // entries download from.
        run = new UpdateRun(folder.getRoot());
        url = run.serveFile("bundles/demo-bundle.apk", "demo.apk");
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Switch and bundle entries of "vdplugin": the demo bundle 5.3.0 for app 1.0.0, an old one for app 0.8.0. */
    private void serve(String md5, boolean enable, String whiteList) throws Exception {
        // Both entries share the url and md5. demo lists app versions 0.9.0 and 1.0.0 and so
        // matches the running 1.0.0, while old lists 0.8.0 only.
        String bundles = "[{'key':'demo','appVersion':'0.9.0,1.0.0','bundlePackage':'" + PKG + "','bundleVersion':'5.3.0',"
                + "'url':'" + url + "','md5':'" + md5 + "'},{'key':'old','appVersion':'0.8.0','bundlePackage':'old.bundle',"
                + "'bundleVersion':'1.0','url':'" + url + "','md5':'" + md5 + "'}]";
        // Both switches get the same enable flag and white list, so only the app version tells the
        // two entries apart.
        String switchs = "[{'key':'demo','whiteList':'" + whiteList + "','enable':" + enable + "},"
                + "{'key':'old','whiteList':'" + whiteList + "','enable':" + enable + "}]";
        run.serveConfig(context, "{'vdplugin':{'switchs':" + switchs + ",'bundles':" + bundles + "}}", "vdplugin", "bundles");
    }

    private void runTask() {
        InitTaskRunner host = new InitTaskRunner(true);
        host.addTasks(Collections.<InitTask>singletonList(new BundleUpdateInitTask()));
        // run returns the tasks it ran; exactly one means the task was not skipped at this moment.
        assertEquals(1, host.run(InitTask.TaskRuntime.application).size());
    }

    private String installedVersion() {
        com.qualator.framework.bundle.Bundle bundle = BundleManager.getInstance(context).getAllLoadedBundles().get(PKG);
        // null when the package is not loaded, otherwise the loaded plugin's version name.
        return bundle == null ? null : bundle.mPluginInfo.verName;
    }

    @Test
    public void installsTheNewerBundleWhoseMd5Matches() throws Exception {
        serve(run.md5Of("demo.apk"), true, "");
        runTask();
        UpdateRun.await(() -> installedVersion() != null);
        assertEquals("5.3.0", installedVersion());
        File installed = new File(context.getDir("plugins", Context.MODE_PRIVATE), PKG + "/5.3.0/bundle.apk");
        assertArrayEquals(UpdateRun.resource("bundles/demo-bundle.apk"), Files.readAllBytes(installed.toPath()));
        // The assertion message gives the reason: fileRequests holds only the demo entry's fetch,
        // because the old entry is for another app version.
        assertEquals("the old bundle is for another app version", "null;", run.fileRequests("demo.apk"));
    }

    @Test
    public void aWrongMd5InstallsNothing() throws Exception {
        // A well-formed but wrong md5: the file is still fetched, as the next assertion shows, yet
        // BundleManager logs not installed and no version loads.
        serve("0123456789abcdef0123456789abcdef", true, "");
        runTask();
        UpdateRun.await(() -> UpdateRun.logged("BundleManager", "not installed " + PKG));
        assertEquals("null;", run.fileRequests("demo.apk"));
        assertEquals(null, installedVersion());
    }

    @Test
    public void aSwitchThatIsOffFetchesNothingUnlessTheUserIsOnItsWhiteList() throws Exception {
        // Switch off, white list u-1 and u-7, and a stored account id of u-2, which is not on the
        // list: the task fetches nothing and getServerBundleInfo is empty.
        serve(run.md5Of("demo.apk"), false, "u-1,u-7");
        SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).edit().putString("sp_key_unit_account_buyId", "u-2").commit();
        runTask();
        // When nothing should happen there is no condition to wait for, so the test settles
        // instead of awaiting.
        UpdateRun.settle();
        assertEquals("", run.fileRequests("demo.apk"));
        assertTrue(BundleUpdateHelper.getServerBundleInfo().isEmpty());

        // With the id changed to u-7, the same served config yields only the demo entry, and its
        // switch is still disabled.
        SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).edit().putString("sp_key_unit_account_buyId", "u-7").commit();
        List<BundleUpdateHelper.BundleInfo> on = BundleUpdateHelper.getServerBundleInfo();
        assertEquals(1, on.size());
        assertEquals(PKG, on.get(0).bundleId);
        assertFalse(on.get(0).switchInfo.enabled);
    }
}
