/*
 * Static wrappers around the JSON converter reached through ThorManager's adaptee manager, used to
 * turn JSON text into objects or lists and objects back into JSON. The parsing methods return null
 * for empty input, a null class or any conversion error, while toJson throws instead of returning
 * null.
 */
package com.fenvolin.weishop.configcenter.util;

import android.text.TextUtils;

import com.jalnelix.android.lib.adaptee.Types;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.util.List;

/**
 * json操作函数
 */
@Deprecated
public class JsonUtils {
    //from json
    @Deprecated
    public static final <T> T fromJson(String json, Class<T> clazz) {
        // Null or empty JSON and a null class both short-circuit to null without calling the
        // converter.
        if (!TextUtils.isEmpty(json) && clazz != null) {
            try {
                return (T) ThorManager.getInstance().getAdapteeManager()
                        .getJsonConverter().parseToObject(clazz, json);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    @Deprecated
    public static final <T> List<T> fromJsonList(String json, Class<T> clazz) {
        if (!TextUtils.isEmpty(json) && clazz != null) {
            try {
                // Types.arrayList builds the list-of-clazz type, so the converter fills a list
                // whose elements are clazz instances.
                return (List<T>) ThorManager.getInstance().getAdapteeManager()
                        .getJsonConverter().parseToObject(Types.arrayList(clazz), json);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * toJson
     *
     * @throws NullPointerException
     */
    @Deprecated
    public static final String toJson(Object obj) throws NullPointerException {
        if (obj != null) {
            // Strings pass through unchanged and are not quoted, so toJson("abc") returns abc
            // rather than a JSON string literal.
            if (obj instanceof String) {
                return (String) obj;
            } else {

                try {
                    return ThorManager.getInstance().getAdapteeManager()
                            .getJsonConverter().toUglyJSONString(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached both for a null object and after the converter throws, so callers see
        // NullPointerException in either case.
        throw new NullPointerException("object is null");
    }
}
