/*
 * Reads a JSON control message for app configuration and traces each step. When its "action" is
 * "update", it asks the registered service to refresh the main app config. handleConfigMessage
 * must run first, because it stores the context that requestAppConfigUpdate reads for tracing.
 */
package com.fenvolin.android.lib.bifrost_extension.appconfig;

import android.content.Context;

import com.fenvolin.android.lib.bifrost_extension.BifrostExtension;
import com.fenvolin.android.lib.bifrost_extension.trace.BifrostTrace;

import org.json.JSONObject;

/**
 * 核心配置拉取
 */

public class AppConfigManager {
    /**
     * Set on every handleConfigMessage call and read by requestAppConfigUpdate for its trace
     * records.
     */
    private static  Context appContext;

    /**
     * 处理核心配置相关业务
     */
    public static void handleConfigMessage(Context context, String message) {
        appContext = context;
        BifrostExtension.logger.d("BftAppConfigManager 开始解析数据");
        BifrostTrace.record(context,"BftAppConfigManager 开始解析数据");
        try {
            JSONObject jsonObject = new JSONObject(message);
            String operationType = jsonObject.optString("action");
            // Any other action, or a missing one (optString then gives ""), is ignored with no log
            // entry.
            if ("update".equals(operationType)) {
                // 拉取最新核心配置数据
                requestAppConfigUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON lands here; the failure is only printed and traced, never rethrown.
            BifrostTrace.record(appContext,"异常:"+e.toString());
        }

    }

    private static void requestAppConfigUpdate() {
        // With no registered service, the update is skipped and only logged.
        if (BifrostExtension.mIUnitBftService != null) {
                BifrostExtension.mIUnitBftService.updateAppConfig();
                BifrostExtension.logger.d("启动updateAppConfig");
                BifrostTrace.record(appContext,"启动updateAppConfig");
            } else {
                BifrostExtension.logger.d("IUnitBftService 为空，updateAppConfig失败");
                BifrostTrace.record(appContext,"IUnitBftService 为空，updateAppConfig失败");
            }
    }
}
