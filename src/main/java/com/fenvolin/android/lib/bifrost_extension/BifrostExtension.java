/*
 * Handles remote commands for four fixed module names by passing each message to the manager for
 * that module, and records every processed module in the trace file. initBft merges the config,
 * publishes the host's service in a static field and gives the process-wide job manager a
 * JobCreator. process itself does not check that initBft has run.
 */
package com.fenvolin.android.lib.bifrost_extension;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvolin.android.lib.bifrost.BifrostProcessor;
import com.fenvolin.android.lib.bifrost_extension.api.IUnitBftService;
import com.fenvolin.android.lib.bifrost_extension.appconfig.AppConfigManager;
import com.fenvolin.android.lib.bifrost_extension.cookies.CookiesManager;
import com.fenvolin.android.lib.bifrost_extension.job.JobCreator;
import com.fenvolin.android.lib.bifrost_extension.job.LocalNotificationHandler;
import com.fenvolin.android.lib.bifrost_extension.storage.SpCommandDispatcher;
import com.fenvolin.android.lib.bifrost_extension.trace.BifrostTrace;
import com.fenvolin.android.lib.wdjobmanager.WDJobManager;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Bifrost 扩展：处理 cookies、appConfig、sharedPreferences、localNotification 四个模块的远程指令，
 * 本地通知以 wdjobmanager 的任务调度。
 */
public class BifrostExtension implements BifrostProcessor {
    public static final String MODULE_COOKIES = "cookies";
    public static final String MODULE_APP_CONFIG = "appConfig";
    public static final String MODULE_SHARED_PREFERENCES = "sharedPreferences";
    public static final String MODULE_LOCAL_NOTIFICATION = "localNotification";

    public static Logger logger = LoggerFactory.getLogger("BifrostExtension");
    /** 宿主实现的能力（cookies、本地推送、配置更新），initBft 之前为空 */
    public static volatile IUnitBftService mIUnitBftService;

    private final Context mContext;
    private final PackageManager mPackageManager;
    /**
     * Filled by initBft: a later call overwrites the keys it repeats and keeps the others.
     */
    private final Map<String, String> mConfig = new HashMap<>();

    public BifrostExtension(Context context, PackageManager packageManager) {
        // Keeps the application context when there is one, rather than the context passed in.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        mPackageManager = packageManager;
    }

    /**
     * config: appName, version, userId, downloadPath, uploadPath. Registers the local-notification jobs with the
     * job manager.
     */
    public void initBft(Map<String, String> config, IUnitBftService service) {
        if (config != null) {
            mConfig.putAll(config);
        }
        // Static and volatile, so the last initBft of any instance decides the service that all
        // threads and instances see.
        mIUnitBftService = service;
        // create builds the job manager on first use in the process, and each initBft call hands
        // it a new JobCreator.
        WDJobManager.create(mContext).addJobCreator(new JobCreator());
        logger.d("initBft " + mConfig.get("appName") + " " + mConfig.get("version"));
        BifrostTrace.record(mContext, "initBft, version " + mConfig.get("version"));
    }

    @Override
    public boolean canProcess(String module) {
        // A null or unknown name gives false, since the constants sit on the left of equals.
        return MODULE_COOKIES.equals(module) || MODULE_APP_CONFIG.equals(module)
                || MODULE_SHARED_PREFERENCES.equals(module) || MODULE_LOCAL_NOTIFICATION.equals(module);
    }

    @Override
    public void process(Context context, String module, String message) {
        // The step is traced before the branch, with the context passed here rather than the one
        // the constructor kept.
        BifrostTrace.record(context, "module " + module);
        if (MODULE_COOKIES.equals(module)) {
            CookiesManager.handleCookiesMessage(context, message);
        } else if (MODULE_APP_CONFIG.equals(module)) {
            AppConfigManager.handleConfigMessage(context, message);
        } else if (MODULE_SHARED_PREFERENCES.equals(module)) {
            SpCommandDispatcher.parseAndDispatch(context, message);
        } else if (MODULE_LOCAL_NOTIFICATION.equals(module)) {
            LocalNotificationHandler.handleNotificationMessage(context, message);
        }
    }
}
