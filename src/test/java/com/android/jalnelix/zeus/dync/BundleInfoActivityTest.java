/*
 * Tests the bundle info activity under Robolectric. It opens only when its "zeus" extra equals a
 * value derived from the app's signature, and its request button downloads the listed bundle from
 * UpdateRun's local server and installs it through BundleManager. setUp copies the demo bundle APK
 * into a temp folder and makes that APK's first certificate the app's signature, so the bundle's
 * key matches the app unless a test overwrites it. serveList writes the list JSON that points at
 * the served copy. Each test then drives the activity and waits on view text, log lines or files,
 * and tearDown stops the run.
 */
package com.android.jalnelix.zeus.dync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.widget.TextView;

import com.fenvolin.weishop.base.init.UpdateRun;
import com.qualator.framework.bundle.BundleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** Job 4: the bundle info screen behind its signature gate; its button upgrades through BundleService. */
@RunWith(RobolectricTestRunner.class)
public class BundleInfoActivityTest {
    /**
     * Package of the demo bundle. It appears in the list JSON, in the name of the partial download
     * file and in the installed path.
     */
    private static final String PKG = "com.fenvolin.weishop.demo";

    /**
     * Gives each test a fresh root for the UpdateRun, the signed APK copy and the list file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    private UpdateRun run;

    @Before
    public void setUp() throws Exception {
        // UpdateRun is rooted at the temp folder, and serveList writes the bundle list under that
        // same root.
        run = new UpdateRun(folder.getRoot());
        // the app is signed with the key that signs its bundles
        File apk = folder.newFile("signed.apk");
        Files.write(apk.toPath(), UpdateRun.resource("bundles/demo-bundle.apk"));
        // Opening with verify set to true makes the jar check signatures, so entry certificates
        // can be read.
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            // JarEntry.getCertificates stays null until the entry's stream has been read to its
            // end, so the bytes are read and discarded only to fill them.
            try (InputStream in = jar.getInputStream(manifest)) {
                in.readAllBytes();
            }
            // Only the first certificate of the manifest entry becomes the app's signature.
            Signature signature = new Signature(manifest.getCertificates()[0].getEncoded());
            // Replacing the shadow's mutable package info means later getPackageInfo calls with
            // GET_SIGNATURES return this signature, both in gateValue and wherever the bundle's
            // key is compared.
            shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                    new Signature[]{signature};
        }
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The launch value as a caller computes it from the app's signature. */
    private String gateValue() throws Exception {
        // Reads signatures[0] at call time, so it follows any signature a test has set, and
        // returns the absolute hashCode as decimal text; a hashCode of -123 gives "123".
        Signature signature = context.getPackageManager().getPackageInfo(context.getPackageName(),
                android.content.pm.PackageManager.GET_SIGNATURES).signatures[0];
        return String.valueOf(Math.abs(signature.hashCode()));
    }

    private static String text(BundleInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lists the demo bundle 5.3.0 with its right md5. */
    private void serveList() throws Exception {
        // serveFile returns the URL of the served copy, and md5Of hashes that same copy, so the
        // listed md5 matches what is downloaded.
        String url = run.serveFile("bundles/demo-bundle.apk", "demo.apk");
        File api = new File(folder.getRoot(), "zeus/bundle.list/1.0.json");
        api.getParentFile().mkdirs();
        Files.write(api.toPath(), ("{\"bundles\":[{\"bundlePackage\":\"" + PKG + "\",\"bundleVersion\":\"5.3.0\",\"url\":\""
                + url + "\",\"md5\":\"" + run.md5Of("demo.apk") + "\"}]}").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void listsTheBundlesAndItsButtonUpgradesThem() throws Exception {
        // Writes only the first 1000 bytes under the .tmp name the download uses, so the request
        // should ask for the rest (checked below).
        serveList();
        // a part of the file from an earlier try: the download resumes it
        byte[] bytes = UpdateRun.resource("bundles/demo-bundle.apk");
        File part = new File(context.getCacheDir(), "bundle_download/" + PKG + "-5.3.0.apk.tmp");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.copyOf(bytes, 1000));

        // The correct gate value keeps the activity open through setup.
        Intent intent = new Intent(context, BundleInfoActivity.class).putExtra("zeus", gateValue());
        ActivityController<BundleInfoActivity> controller = Robolectric.buildActivity(BundleInfoActivity.class, intent).setup();
        final BundleInfoActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        // Before the button is pressed, nothing is installed, so the bundle text does not name the
        // package.
        assertFalse(text(activity, R.id.txt_bundle).contains(PKG));

        activity.findViewById(R.id.btn_request).performClick();
        // The download runs off the main thread, so the test polls the text until the file path
        // shows up.
        UpdateRun.await(() -> text(activity, R.id.txt_file).contains("bundle.apk"));
        // The text escapes slashes as "\/", so they are unescaped before the path is matched.
        assertTrue(text(activity, R.id.txt_file).replace("\\/", "/").contains(PKG + "/5.3.0/bundle.apk"));
        assertEquals("5.3.0", BundleManager.getInstance(context).getInstalledBundle().get(PKG).mPluginInfo.verName);
        // fileRequests records each request's Range header followed by ";", so this means exactly
        // one request, resuming at byte 1000.
        assertEquals("bytes=1000-;", run.fileRequests("demo.apk"));
        File installed = new File(context.getDir("plugins", Context.MODE_PRIVATE), PKG + "/5.3.0/bundle.apk");
        // The installed file equals the whole resource: the 1000 old bytes plus the served
        // remainder, joined at the right offset.
        assertArrayEquals(bytes, Files.readAllBytes(installed.toPath()));
        controller.pause().stop().destroy();

        // A new activity built from the same intent lists the bundle installed by the first one,
        // now with version 5.3.0.
        ActivityController<BundleInfoActivity> again = Robolectric.buildActivity(BundleInfoActivity.class, intent).setup();
        String listed = text(again.get(), R.id.txt_bundle);
        assertTrue(listed, listed.contains("\"version\": \"5.3.0\""));
        again.pause().stop().destroy();
    }

    /**
     * The app's signature is changed before the download, so the bundle's certificate no longer
     * matches it.
     */
    @Test
    public void aBundleSignedWithAnotherKeyIsNotInstalledAndItsFileIsDeleted() throws Exception {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("0badc0de")};
        // No partial file exists here, so the single request carries no Range header and is
        // recorded as "null;".
        serveList();
        Intent intent = new Intent(context, BundleInfoActivity.class).putExtra("zeus", gateValue());
        Robolectric.buildActivity(BundleInfoActivity.class, intent).setup().get().findViewById(R.id.btn_request).performClick();
        UpdateRun.await(() -> UpdateRun.logged("BundleManager", "not installed " + PKG));
        assertEquals("null;", run.fileRequests("demo.apk"));
        assertNull(BundleManager.getInstance(context).getInstalledBundle().get(PKG));
        // After the rejection the downloaded file, under its final name without .tmp, is gone from
        // the cache.
        assertFalse(new File(context.getCacheDir(), "bundle_download/" + PKG + "-5.3.0.apk").exists());
    }

    @Test
    public void aWrongValueClosesIt() throws Exception {
        // Appending a digit changes the value, so the activity finishes during create alone.
        Intent intent = new Intent(context, BundleInfoActivity.class).putExtra("zeus", gateValue() + "1");
        assertTrue(Robolectric.buildActivity(BundleInfoActivity.class, intent).create().get().isFinishing());
    }
}
