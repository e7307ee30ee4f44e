/*
 * Converts between fastjson objects and Android Bundles. parseJsonToBundle flattens a JSONObject
 * into string entries. convertBundleToString serializes a Bundle to a JSON string, using
 * parse2JsonObj to embed values that are themselves JSON text as structures rather than quoted
 * strings.
 */
package com.fenvolin.weishop.base.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Set;

public class JSONUtil {

    /**
     * json特殊格式转Bundle
     *
     * @param jsonObject
     * @return
     */
    public static Bundle parseJsonToBundle(JSONObject jsonObject) {
        // A null input gives null, not an empty Bundle. Each value is stored with getString, so
        // nested objects and numbers become their string form, and empty keys are skipped.
        Bundle bundle = null;
        if (jsonObject != null) {
            bundle = new Bundle();
            Set<String> keys = jsonObject.keySet();
            if (keys != null) {
                // json格式转bundle格式
                for (String key : keys) {
                    if (!TextUtils.isEmpty(key)) {
                        bundle.putString(key, jsonObject.getString(key));
                    }
                }
            }
        }
        return bundle;
    }

    public static String convertBundleToString(Bundle nativeData) {
        // A null Bundle gives an empty string. Null values, and entries whose conversion throws,
        // are left out of the result.
        if (nativeData == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : nativeData.keySet()) {
            Object val = nativeData.get(key);
            if (val != null) {
                try {
                    jsonObject.put(key, parse2JsonObj(val));
                } catch (Exception e) {
                }
            }

        }
        return jsonObject.toString();
    }

    private static Object parse2JsonObj(Object obj) {
        if (obj == null) {
            return "";
        }

        try {
            String val = obj.toString();
            val = val.trim();

            // Strings containing a quote, or the empty object "{}" or array "[]", are candidates
            // for JSON parsing. Others, such as numbers, are kept as the original object.
            if (val.indexOf('\"') >= 0 || val.equals("{}") || val.equals("[]")) {
                // For example, the value {"a":1} is embedded as a nested object, while say "hi" is
                // kept as text. If JSON.parse throws, the catch falls through to the string form.
                if (val.startsWith("{") || val.startsWith("[")) {
                    return JSON.parse(val);
                } else {
                    return obj.toString();
                }
            }
            return obj;
        } catch (Exception e) {
        }

        return obj.toString();
    }
}
