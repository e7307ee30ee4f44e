package com.fenvolin.android.lib.bifrost_extension;

import android.content.Context;

import com.fenvolin.android.lib.bifrost.Bifrost;
import com.fenvolin.android.lib.bifrost_extension.trace.BifrostTrace;
import com.fenvolin.android.lib.wdjobmanager.WDJobManager;
import com.fenvolin.weishop.base.bifrost.BifrostCallback;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Bifrost as BifrostRegisterTask sets it up, in the state of a fresh process, and the commands it is handed. */
public final class BifrostRun {
    /**
     * Static helpers only.
     */
    private BifrostRun() {
    }

    public static void start(Context context) throws Exception {
        // Done first so processors and the job manager from an earlier test in the same JVM don't
        // carry over.
        freshProcess();
        BifrostExtension extension = new BifrostExtension(context, context.getPackageManager());
        Map<String, String> config = new HashMap<>();
        config.put("appName", "shop");
        config.put("version", "1");
        extension.initBft(config, new BifrostCallback());
        Bifrost.registerProcessor(extension);
    }

    /** The statics that outlive a test in the same JVM: no processors, no job manager, no service. */
    public static void freshProcess() throws Exception {
        Field processors = Bifrost.class.getDeclaredField("PROCESSORS");
        processors.setAccessible(true);
        ((List<?>) processors.get(null)).clear();
        Field instance = WDJobManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Dropped so the next start sets its own service.
        BifrostExtension.mIUnitBftService = null;
    }

    /** A group-10001 push: the module's message, pushed now and valid for a minute. */
    public static String command(String module, String message) throws Exception {
        // Single quotes become double quotes so tests can write JSON inline; a message can
        // therefore hold no literal single quote.
        JSONObject through = new JSONObject().put(module, new JSONObject(message.replace('\'', '"')));
        // validTime is in milliseconds: 60000 is one minute.
        return new JSONObject().put("pushTime", System.currentTimeMillis()).put("validTime", 60000)
                .put("throughMessages", through).toString();
    }

    public static String trace(Context context) throws Exception {
        File file = new File(context.getFilesDir(), BifrostTrace.FILE_NAME);
        // A missing trace file reads as an empty string.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}
