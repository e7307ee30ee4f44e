package com.fenvolin.weishop.network;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the network bundle's URL helpers (outside code, not in the repository).
 */
public final class WDHttpUtils {
    private WDHttpUtils() {
    }

    /** True for an http or https URL. */
    public static boolean isNetUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** Each top-level key of the object with its value as text; null for a null object. */
    public static Map<String, String> parseJSONObjToMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            map.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        return map;
    }

    /** The decoded parameters after the URL's '?' (the whole text when it has none); a '#' part is dropped. */
    public static Map<String, String> parseParamsFromUrlToMap(String url) {
        Map<String, String> map = new HashMap<>();
        if (url == null) {
            return map;
        }
        String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
        if (query.contains("#")) {
            query = query.substring(0, query.indexOf('#'));
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
