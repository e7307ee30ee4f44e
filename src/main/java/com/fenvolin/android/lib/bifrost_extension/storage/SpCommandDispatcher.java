/*
 * Turns a JSON text command into one preference operation. parseAndDispatch reads "action" with
 * org.json and, when a "params" key exists, binds the message to BftSpModel with fastjson.
 * dispatchAction then picks a private handler by the action name. Each handler converts the string
 * value to the needed type and calls SharedPrefsHelper. Exceptions raised anywhere along this path
 * are caught and traced in parseAndDispatch rather than passed to the caller.
 */
package com.fenvolin.android.lib.bifrost_extension.storage;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.android.lib.bifrost_extension.BifrostExtension;
import com.fenvolin.android.lib.bifrost_extension.trace.BifrostTrace;
import com.fenvolin.android.lib.bifrost_extension.model.BftSpModel;

import org.json.JSONObject;

public class SpCommandDispatcher {

    /**
     * 解析数据，并分发到具体操作
     */
    public static void parseAndDispatch(Context context, String message) {
        BifrostExtension.logger.d("BftSharedPreferencesManager 开始解析数据");
        BifrostTrace.record(context, "BftSharedPreferencesManager 开始解析数据");
        try {
            // Text that is not a JSON object throws here and goes straight to the catch block, so
            // nothing is written.
            JSONObject jsonObject = new JSONObject(message);
            BifrostExtension.logger.d("接收到的数据为：" + jsonObject.toString());
            BifrostTrace.record(context, "接收到的数据为：" + jsonObject.toString());

            // optString yields an empty string when "action" is absent, and dispatchAction then
            // does nothing.
            String action = jsonObject.optString("action");
            if (jsonObject.has("params")) {
                // Binds the full message text, not only the value under "params"; the "params" key
                // just has to exist for this step to run.
                BftSpModel bftSpModel = JSON.parseObject(message).toJavaObject(BftSpModel.class);
                dispatchAction(context, action, bftSpModel);
            } else {
                BifrostExtension.logger.d("Params参数缺失，请核实");
                BifrostTrace.record(context, "Params参数缺失，请核实");
            }
        } catch (Exception e) {
            e.printStackTrace();
            BifrostTrace.record(context, "异常：" + e.toString());
        }
    }

    /**
     * 根据action类型，调用对应的SP相关方法
     */
    private static void dispatchAction(Context context, String action, BftSpModel sp) {
        // The isEmpty check also keeps a null action away from the string switch, which would
        // throw NullPointerException. Names with no matching case, and "putStringSet", perform no
        // operation.
        if (TextUtils.isEmpty(action) || sp == null) return;

        switch (action) {
            case "putString":
                putString(context, sp);
                break;
            case "putLong":
                putLong(context, sp);
                break;
            case "putBoolean":
                putBoolean(context, sp);
                break;
            case "putFloat":
                putFloat(context, sp);
                break;
            case "putInt":
                putInt(context, sp);
                break;
            case "putStringSet":
                break;
            case "remove":
                remove(context, sp);
                break;
            case "clear":
                clear(context, sp);
                break;
        }
    }

    /**
     * SP操作方法集合
     */
    private static void putString(Context context, BftSpModel sp) {
        SharedPrefsHelper.putString(context, sp.getSpName(), sp.getKey(), sp.getValue());
    }

    private static void putLong(Context context, BftSpModel sp) {
        try {
            // Long.parseLong throws NumberFormatException for null, decimal or out-of-range text
            // such as "9223372036854775808". The error is logged and no value is stored.
            long aLong = Long.parseLong(sp.getValue());
            SharedPrefsHelper.putLong(context, sp.getSpName(), sp.getKey(), aLong);
        } catch (NumberFormatException e) {
            BifrostExtension.logger.d("putLong发生异常: " + e.toString());
            BifrostTrace.record(context, "putLong发生异常: " + e.toString());
        }
    }

    private static void putBoolean(Context context, BftSpModel sp) {
        // Boolean.parseBoolean never throws. Only "true", in any letter case, gives true, so "1",
        // "yes" or null store false.
        boolean aBoolean = Boolean.parseBoolean(sp.getValue());
        SharedPrefsHelper.putBoolean(context, sp.getSpName(), sp.getKey(), aBoolean);
    }

    private static void putFloat(Context context, BftSpModel sp) {
        try {
            // Float.parseFloat accepts forms such as "1.5", "1e3" or "NaN". A null value throws
            // NullPointerException, which this catch misses; parseAndDispatch catches it instead.
            float aFloat = Float.parseFloat(sp.getValue());
            SharedPrefsHelper.putFloat(context, sp.getSpName(), sp.getKey(), aFloat);
        } catch (NumberFormatException e) {
            BifrostExtension.logger.d("putFloat发生异常: " + e.toString());
            BifrostTrace.record(context, "putFloat发生异常: " + e.toString());
        }
    }

    private static void putInt(Context context, BftSpModel sp) {
        try {
            // Integer.parseInt rejects "3.0" and anything past 2147483647, for example
            // "2147483648", so such values are logged and skipped.
            int aInt = Integer.parseInt(sp.getValue());
            SharedPrefsHelper.putInt(context, sp.getSpName(), sp.getKey(), aInt);
        } catch (NumberFormatException e) {
            BifrostExtension.logger.d("putInt发生异常: " + e.toString());
            BifrostTrace.record(context, "putInt发生异常: " + e.toString());
        }
    }

    private static void remove(Context context, BftSpModel sp) {
        SharedPrefsHelper.removeKey(context, sp.getSpName(), sp.getKey());
    }

    private static void clear(Context context, BftSpModel sp) {
        // Only the file name is used here. Any key in the model is ignored and the whole file is
        // emptied.
        SharedPrefsHelper.clearAll(context, sp.getSpName());
    }
}
