package com.fenvolin.weishop.hybrid.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.weishop.base.jump.JumpInfo;
import com.fenvolin.weishop.boostbus.api.IBoostbusService;
import com.fenvolin.weishop.hybrid.bridge.BridgePageHandler;
import com.qualator.framework.Framework;

import java.util.Map;

/**
 * Stand-in for the hybrid bundle's WDBridgeUtil (outside code, not in the repository): bridge URLs
 * ("kdbridge://host?module=page&identifier=ALIAS&param={json}") and their hand-over to a handler, their reading
 * into a JumpInfo, and their dispatch on a page: a "page" module opens that page from the page through the
 * boostbus; any other module (a bridge service of the hybrid bundle, which is not here) is handed on as the local
 * broadcast {@value #ACTION_BRIDGE_CALL} with the URL, its module and identifier and the page's class name.
 */
public class WDBridgeUtil {
    public static final String ACTION_BRIDGE_CALL = "com.fenvolin.weishop.hybrid.action.BRIDGE_CALL";

    public static boolean isBridgeUrl(String url) {
        return url != null && url.startsWith("kdbridge://");
    }

    /** Hands a page bridge URL to the handler: the page alias and its parameters. Other URLs are ignored. */
    public static void handleBridgeUrl(String url, BridgePageHandler handler) {
        if (!isBridgeUrl(url) || handler == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (!"page".equals(uri.getQueryParameter("module"))) {
            return;
        }
        String param = uri.getQueryParameter("param");
        JSONObject params = param == null || param.isEmpty() ? new JSONObject() : JSON.parseObject(param);
        handler.handle(uri.getQueryParameter("identifier"), params);
    }

    /** The page alias (identifier), the module and the parameters (as text) of a bridge URL; null for other text. */
    public static JumpInfo parseToJumpInfo(String url) {
        if (!isBridgeUrl(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String alias = uri.getQueryParameter("identifier");
        if (alias == null || alias.isEmpty()) {
            return null;
        }
        String param = uri.getQueryParameter("param");
        Bundle params = new Bundle();
        if (param != null && !param.isEmpty()) {
            for (Map.Entry<String, Object> e : JSON.parseObject(param).entrySet()) {
                params.putString(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        JumpInfo jumpInfo = new JumpInfo(alias, params);
        jumpInfo.setModule(uri.getQueryParameter("module"));
        return jumpInfo;
    }

    /**
     * Runs a bridge URL on a page: a page module opens its page with the URL's parameters and the extras (for the
     * callback's result when one is given); another module goes out as the {@value #ACTION_BRIDGE_CALL} broadcast.
     */
    public static void handleBridgeUrl(Context page, String url, Bundle extras, IBoostbusService.JSBridgePageCallback callback) {
        JumpInfo info = parseToJumpInfo(url);
        if (info == null || page == null) {
            return;
        }
        if ("page".equals(info.getModule())) {
            if (extras != null) {
                info.getParams().putAll(extras);
            }
            IBoostbusService boostbus = (IBoostbusService) Framework.service("boostbus_service");
            if (callback == null) {
                boostbus.openPage(page, info.getAliasName(), info.getParams());
            } else {
                boostbus.openPage(page, info.getAliasName(), info.getParams(), String.valueOf(System.nanoTime()), callback);
            }
            return;
        }
        Intent call = new Intent(ACTION_BRIDGE_CALL).putExtra("url", url).putExtra("module", info.getModule())
                .putExtra("identifier", info.getAliasName()).putExtra("page", page.getClass().getName());
        LocalBroadcastManager.getInstance(page).sendBroadcast(call);
    }
}
