/*
 * Provides static wrappers around the JSON converter obtained from ThorManager's adaptee manager,
 * turning text into one object or a list and objects back into text. Both parse methods return
 * null for empty text, for a null class, or when the converter throws. Callers therefore can't
 * tell invalid JSON from absent data.
 */
package com.fenvolin.weishop.configcenter.util;

import android.text.TextUtils;

import com.jalnelix.android.lib.adaptee.Types;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.util.List;

@Deprecated
public class JsonUtil {

    @Deprecated
    public static final <T> T parseObject(String str, Class<T> clz) {
        // This guard is the reason ConfigStore.getValue gets null for a missing key instead of a
        // converter error.
        if (TextUtils.isEmpty(str) || clz == null) {
            return null;
        }
        T t = null;
        try {
            t = (T) ThorManager.getInstance().getAdapteeManager().getJsonConverter().parseToObject(clz, str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return t;
    }

    @Deprecated
    public static final <T> List<T> parseList(String str, Class<T> clz) {
        if (TextUtils.isEmpty(str) || clz == null) {
            return null;
        }
        List<T> list = null;
        try {
            // Types.arrayList(clz) describes an ArrayList of clz, so the converter builds typed
            // elements rather than untyped maps.
            list = (List<T>) ThorManager.getInstance().getAdapteeManager().getJsonConverter().parseToObject(Types.arrayList(clz), str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }


    @Deprecated
    public static final String toJsonString(Object object) throws NullPointerException {
        if (object != null) {
            // A String is returned unchanged, not quoted as a JSON string literal.
            if (object instanceof String) {
                return (String) object;
            }
            try {
                return ThorManager.getInstance().getAdapteeManager().getJsonConverter().toUglyJSONString(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This line is reached both for a null object and after the converter throws, so a
        // conversion failure also surfaces as this NullPointerException.
        throw new NullPointerException("object is null");
    }

}
