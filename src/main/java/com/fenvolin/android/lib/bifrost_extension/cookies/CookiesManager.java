/*
 * Parses a cookie control message and forwards it to the registered service. Action "set" passes
 * the "cookies" string from "params" to setCookies, action "clear" calls clearCookies, and any
 * other action does nothing. handleCookiesMessage stores the context in a static field that both
 * apply methods later read for tracing, so they only work after it has run. Parse errors are
 * caught and traced, never thrown.
 */
package com.fenvolin.android.lib.bifrost_extension.cookies;

import android.content.Context;

import com.fenvolin.android.lib.bifrost_extension.BifrostExtension;
import com.fenvolin.android.lib.bifrost_extension.trace.BifrostTrace;

import org.json.JSONObject;

public class CookiesManager {
    /**
     * Holds the last context given to handleCookiesMessage; read by applySetCookies and
     * applyClearCookies.
     */
    private static  Context appContext;
    /**
     * 处理Cookies相关业务
     */
    public static void handleCookiesMessage(Context context, String message) {
        appContext = context;
        BifrostExtension.logger.d("BftCookiesManager 开始解析数据");
        BifrostTrace.record(context,"BftCookiesManager 开始解析数据");
        try {
            JSONObject jsonObject = new JSONObject(message);
            // 数据中可能含有Cookies，只记录action
            BifrostExtension.logger.d("接收到的数据action为："+jsonObject.optString("action"));
            BifrostTrace.record(context,"接收到的数据action为："+jsonObject.optString("action"));
            String operationType = jsonObject.optString("action");
            if ("set".equals(operationType)) {
                // 设置Cookies
                if (jsonObject.has("params")) {
                    // optString returns a nested object as its JSON text and a string value as it
                    // is. Re-parsing therefore accepts "params" either as an object or as a
                    // JSON-encoded string; any other value fails to parse and is caught below.
                    String paramsStr = jsonObject.optString("params");
                    JSONObject paramsObj = new JSONObject(paramsStr);
                    // If "cookies" is absent, nothing is set and nothing is logged. An empty
                    // cookies string is still forwarded.
                    if (paramsObj.has("cookies")) {
                        String cookies = paramsObj.optString("cookies");
                        // 不记录Cookies的值，只记录长度
                        BifrostExtension.logger.d("cookies 长度为： " + cookies.length());
                        BifrostTrace.record(context,"cookies 长度为： " + cookies.length());
                        applySetCookies(cookies);
                    }
                } else {
                    BifrostExtension.logger.d("数据格式有误，请检查！任务自动终止");
                    BifrostTrace.record(context,"数据格式有误，请检查！任务自动终止");
                }
            } else if ("clear".equals(operationType)) {
                // 清空Cookies
                applyClearCookies();
            }
        } catch (Exception e) {
            e.printStackTrace();
            BifrostTrace.record(context,"异常："+e.toString());
        }


    }

    private static void applySetCookies(String paramsCookies) {
        // Without a registered service, the request is dropped with only a log and a trace.
        if (BifrostExtension.mIUnitBftService != null) {
            BifrostExtension.mIUnitBftService.setCookies(paramsCookies);
            BifrostExtension.logger.d("启动Set Cookies");
            BifrostTrace.record(appContext,"启动Set Cookies");
        } else {
            BifrostExtension.logger.d("IUnitBftService 为空， set Cookies失败");
            BifrostTrace.record(appContext,"IUnitBftService 为空， set Cookies失败");
        }
    }

    private static void applyClearCookies() {
        if (BifrostExtension.mIUnitBftService != null) {
            BifrostExtension.mIUnitBftService.clearCookies();
            BifrostExtension.logger.d("启动Clear Cookies");
            BifrostTrace.record(appContext,"启动Clear Cookies");
        } else {
            BifrostExtension.logger.d("IUnitBftService 为空， Clear Cookies失败");
            BifrostTrace.record(appContext,"IUnitBftService 为空， Clear Cookies失败");
        }
    }
}
