/*
 * Launches ConfigCenterInitTask alone through the host after making the run look like an upgrade.
 * It checks that the static config served by a loopback gateway reaches preferences, the image
 * service, the upload URLs and a guid broadcast. The test raises the installed versionCode,
 * registers a local receiver for guid changes, launches the bundle, and waits for the start-rate
 * preference. It then idles the main looper so queued broadcasts arrive before the receiver is
 * removed.
 */
package com.fenvolin.weishop.base.init;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.fenvolin.android.lib.wdutils.WDLocalBroadcastUitl;
import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.net.upload.UploadConfig;
import com.fenvolin.weishop.configcenter.GatewayRun;
import com.fenvolin.weishop.image.api.IImageService;
import com.qualator.framework.Framework;
import com.qualator.framework.bundle.BundleApplication;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.framework.init.IPluginInit;
import com.qualator.framework.init.InitTask;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The config center's start-up task, run as the host runs it, against the loopback gateway. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCenterInitTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A bundle application whose task list holds the config center's task only. */
    public static class ConfigBundle extends BundleApplication implements IPluginInit {
        @Override
        public void onCreateWhenInit() {
        }

        @Override
        public List<InitTask> getInitTaskList() {
            return Collections.<InitTask>singletonList(new ConfigCenterInitTask());
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private GatewayRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void appliesTheServedConfigAfterAnUpgrade() throws Exception {
        run = new GatewayRun(folder.getRoot());
        // Static config version 1: a guid, a start rate of 30, and image upload settings for
        // width, quality and upload URLs.
        run.putConfig("appconf.static", 1, "{'guid':{'value':'guid-7'},'zeus_start_rate':{'value':'30'},"
                + "'pic':{'pic_upload_precision':{'w_android':'1280','precision_android':'75'},"
                + "'pic_upload_split':'https://upload.example/split','pic_gif_upload':'https://upload.example/gif'}}");
        run.putConfig("appconf.abtest", 1, "{}");
        // A versionCode of 2 makes this launch count as the first after an upgrade, which the test
        // name describes.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        final List<String> guids = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Collects each guid in arrival order; the list is read only after the receiver is
                // removed.
                guids.add(intent.getStringExtra("guid"));
            }
        };
        WDLocalBroadcastUitl.registerReceiver(context, receiver, new IntentFilter("qualator.intent.action.GUID_CHANGED"));

        HostApplication host = (HostApplication) context;
        // launch returns the names of the tasks it ran, here only the config center's task.
        assertEquals(Collections.singletonList(ConfigCenterInitTask.class.getName()), host.launch(new ConfigBundle()));
        // The start-rate preference reading "30" shows that the served static config has been
        // applied.
        UpdateRun.await(() -> "30".equals(WDPreferenceUtils.loadString(context, "sp_key_zeus_start_rate", null)));
        // Delivers local broadcasts still queued on the main looper before the receiver is
        // removed.
        shadowOf(Looper.getMainLooper()).idle();
        WDLocalBroadcastUitl.unregisterReceiver(context, receiver);

        IImageService images = (IImageService) Framework.service("image_service");
        assertEquals(1280, images.getUploadImageMaxWidth());
        assertEquals(75, images.getUploadImageQuality());
        // The split URL is used for both image and audio uploads.
        assertEquals("https://upload.example/split", UploadConfig.IMG_UPLOAD_URL);
        assertEquals("https://upload.example/split", UploadConfig.AUDIO_UPLOAD_URL);
        assertEquals("https://upload.example/gif", UploadConfig.IMG_GIF_UPLOAD_URL);
        // each of the two configs that arrive sends it; the served guid is the last
        assertEquals("guid-7", guids.get(guids.size() - 1));
    }
}
