package com.fenvolin.weishop.base.init;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvolin.android.lib.wdutils.WDStringUtils;
import com.fenvolin.weishop.configcenter.ConfigCenter;
import com.fenvolin.weishop.configcenter.GatewayRun;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import loopback.ThorGateway;

import org.robolectric.shadows.ShadowLog;

/** A loopback gateway that serves the config documents and the files of an update run. */
public final class UpdateRun {
    public final GatewayRun run;
    private final File data;

    public UpdateRun(File data) throws Exception {
        this.data = data;
        // data is the gateway's root, and served files live in data/files.
        run = new GatewayRun(data);
    }

    public void stop() {
        run.stop();
    }

    /** Serves the static config (single quotes for double) and waits until the config center holds the key. */
    public void serveConfig(final Context context, String json, final String... key) throws Exception {
        run.putConfig("appconf.static", 1, json);
        run.putConfig("appconf.abtest", 1, "{}");
        ConfigCenter.getInstance().init(context);
        ConfigCenter.getInstance().updateConfig();
        // key is the path inside the config. Until that value is non-empty, the served document
        // hasn't been taken in.
        await(() -> !TextUtils.isEmpty(ConfigCenter.getInstance().getConfigParams(context, key)));
    }

    /** Serves the test resource as /files/name; returns its URL. */
    public String serveFile(String resource, String name) throws IOException {
        File file = new File(data, "files/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), resource(resource));
        // The gateway's base URL comes from a system property, so the task downloads over
        // loopback.
        return System.getProperty(ThorManager.GATEWAY_PROPERTY) + "/files/" + name;
    }

    /** The Range header of each request for /files/name ("null" without one). */
    public String fileRequests(String name) {
        StringBuilder ranges = new StringBuilder();
        for (ThorGateway.Received request : run.gateway.requests()) {
            if (request.path.equals("/files/" + name)) {
                // Each entry ends in ';'. A request without the header appends "null", and no
                // requests give "".
                ranges.append(request.body.getString("range")).append(';');
            }
        }
        return ranges.toString();
    }

    public static byte[] resource(String name) throws IOException {
        try (InputStream in = UpdateRun.class.getResourceAsStream("/" + name)) {
            return in.readAllBytes();
        }
    }

    /** The md5 of the served file /files/name. */
    public String md5Of(String name) {
        return WDStringUtils.getFileMD5(new File(data, "files/" + name));
    }

    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A substring match, unlike the exact match in SplashInitTaskTest.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the condition, running the main looper's tasks meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 15 seconds in all. The condition is checked after each idle, so work that reaches the
        // main looper late still counts.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeping hands time to the background threads that do the downloads.
            Thread.sleep(20);
        }
    }

    /** Lets a run that should do nothing show what it does. */
    public static void settle() throws Exception {
        // Always the full 500 ms, with no early exit, so anything late still happens before the
        // checks.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
