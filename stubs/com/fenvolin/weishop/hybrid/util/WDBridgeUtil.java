package com.fenvolin.weishop.hybrid.util;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.weishop.hybrid.bridge.BridgePageHandler;

/**
 * Stand-in for the hybrid bundle's WDBridgeUtil (outside code, not in the repository): bridge URLs
 * ("kdbridge://host?module=page&identifier=ALIAS&param={json}") and their hand-over to a handler.
 */
public class WDBridgeUtil {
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
}
