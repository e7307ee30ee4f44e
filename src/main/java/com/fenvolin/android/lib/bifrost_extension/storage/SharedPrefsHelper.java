/*
 * Static helpers that write, remove or clear values in a named preferences file obtained through
 * StorageManager in MODE_PRIVATE. Each call resolves the file through getPrefs, which returns null
 * for a null or empty name, and the put methods reach it through getEditor. When no file comes
 * back, each method logs and traces a message naming the file and returns without throwing. Writes
 * use apply, so the calls return before the data is stored on disk.
 */
package com.fenvolin.android.lib.bifrost_extension.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvolin.android.lib.bifrost_extension.BifrostExtension;
import com.fenvolin.android.lib.bifrost_extension.trace.BifrostTrace;
import com.fenvolin.lib.storage.StorageManager;

/**
 * SharedPreferences 操作辅助类
 * 封装各类型数据的存储与删除逻辑，简化外部调用
 */
public class SharedPrefsHelper {

    /**
     * 存储字符串类型值
     */
    public static void putString(Context context, String spName, String key, String value) {
        // A null editor means no preferences were found, and getEditor has already logged that.
        // The value is then dropped without any error reaching the caller.
        SharedPreferences.Editor editor = getEditor(context, spName);
        if (editor != null) {
            editor.putString(key, value).apply(); // 异步提交，避免阻塞
        }
    }

    /**
     * 存储长整型值
     */
    public static void putLong(Context context, String spName, String key, long value) {
        SharedPreferences.Editor editor = getEditor(context, spName);
        if (editor != null) {
            editor.putLong(key, value).apply();
        }
    }

    /**
     * 存储布尔类型值
     */
    public static void putBoolean(Context context, String spName, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context, spName);
        if (editor != null) {
            editor.putBoolean(key, value).apply();
        }
    }

    /**
     * 存储浮点类型值
     */
    public static void putFloat(Context context, String spName, String key, float value) {
        SharedPreferences.Editor editor = getEditor(context, spName);
        if (editor != null) {
            editor.putFloat(key, value).apply();
        }
    }

    /**
     * 存储整型值
     */
    public static void putInt(Context context, String spName, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context, spName);
        if (editor != null) {
            editor.putInt(key, value).apply();
        }
    }

    /**
     * 删除指定键值对
     */
    public static void removeKey(Context context, String spName, String key) {
        SharedPreferences prefs = getPrefs(context, spName);
        if (prefs == null) {
            String message = spName + "对应的sp不存在，请核实";
            BifrostExtension.logger.d(message);
            BifrostTrace.record(context, message);
            return;
        }
        // Removing a key that is not present still applies normally and changes nothing.
        prefs.edit().remove(key).apply();
    }

    /**
     * 清空对应sp数据
     */
    public static void clearAll(Context context, String spName) {
        SharedPreferences prefs = getPrefs(context, spName);
        if (prefs == null) {
            String message = spName + "对应的sp不存在，请核实";
            BifrostExtension.logger.d(message);
            BifrostTrace.record(context, message);
            return;
        }
        // clear empties every key in this one named file only; other preference files are left
        // alone.
        prefs.edit().clear().apply();
    }

    /**
     * 获取SharedPreferences编辑器
     */
    private static SharedPreferences.Editor getEditor(Context context, String spName) {
        // The shared lookup used by all the put methods, so the missing-file message is written
        // once per failed call here and not again by the callers.
        SharedPreferences prefs = getPrefs(context, spName);
        if (prefs == null) {
            String message = spName + "对应的sp不存在，请核实";
            BifrostExtension.logger.d(message);
            BifrostTrace.record(context, message);
            return null;
        }
        return prefs.edit();
    }

    /**
     * 获取SharedPreferences实例
     */
    private static SharedPreferences getPrefs(Context context, String spName) {
        // TextUtils.isEmpty treats null and "" alike, so both skip StorageManager and return null,
        // which callers report as a missing file.
        if (!TextUtils.isEmpty(spName)) {
            return StorageManager.getInstance().getSharedPreferences(context, spName, Context.MODE_PRIVATE, true);
        }
        return null;
    }
}
