/*
 * Stores string values in private SharedPreferences files and reads them back, either as raw text
 * or as objects parsed through JsonUtil. When ConfigCenter reports that encryption is on, putValue
 * AES-encrypts and Base64-encodes each value before committing it, and getValue decodes it with
 * the same fixed seed before parsing. Both sides ask shouldEncrypt on every call, so the flag must
 * be the same when a value is read as when it was written. A failure is logged with
 * DiagnosticsUtil storage figures and yields null on read or false on write.
 */
package com.fenvolin.weishop.configcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvolin.weishop.configcenter.util.DiagnosticsUtil;
import com.fenvolin.weishop.configcenter.util.JsonUtil;

import java.security.Key;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配置存储
 */
public class ConfigStore {

    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * 根据存储缓存的文件、key、泛型值和对应key的存储getClz，获取到此key下的维唯一的值（String或者对应key的存储getClz对应的Object）
     *
     * @param context 上下文
     * @param file    文件key
     * @param key     key
     * @param clz     类型
     * @param <T>     泛型
     * @return 此key下的值
     */
    public <T> T getValue(Context context, String file, String key, Class<T> clz) {
        // A null context fails fast with this message instead of failing later inside
        // getSharedPreferences.
        if (context == null) {
            throw new NullPointerException("should init first");
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return null;
        }
        // A missing key reads as "", which skips decryption. It is then returned as "" when clz is
        // null or String, and as null for other classes because parseObject rejects empty text.
        String value = sharedPreferences.getString(key, "");
        String dst = value;
        try {
            // decrypt catches its own errors and returns null, so a value that fails to decrypt
            // reaches the parser as null instead of throwing here.
            if (ConfigCenter.getInstance().shouldEncrypt() && !TextUtils.isEmpty(value)) {
                dst = decrypt("AES_KEY_16_BYTES", value);
            }
            if (clz != null) {
                // String is returned directly so that plain text is never run through the JSON
                // converter.
                if (clz == String.class) {
                    return (T) dst;
                }
                return JsonUtil.parseObject(dst, clz);
            }
            return (T) dst;
        } catch (Exception e) {
            e.printStackTrace();
            // getStorageInfo always returns four entries, so indexes 0 to 3 are safe here.
            String[] storageInfo = DiagnosticsUtil.getStorageInfo();
            DiagnosticsUtil.logger.eu("ConfigCenter", "WDAppConfigAgentLoadError", "error: ", e.getMessage(), "stackTrace",
                    DiagnosticsUtil.getStackTraceString(e), storageInfo[0], storageInfo[1], storageInfo[2], storageInfo[3]);

            return null;
        }
    }

    /**
     * 根据缓存文件file、key下维护的值obj，保存到本地，提供key的下次使用
     *
     * @param context 上下文
     * @param file    文件key
     * @param key     key
     * @param object  object 对应的值
     * @return 是否缓存成功
     */
    public static boolean putValue(Context context, String file, final String key, String object) {
        if (context == null) {
            throw new NullPointerException("should init first");
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);

        boolean success = true;
        // Null or empty input writes nothing and reports success, so any value already stored
        // under the key is left in place.
        if (!TextUtils.isEmpty(object)) {
            try {
                String value = ConfigCenter.getInstance().shouldEncrypt() ? encrypt("AES_KEY_16_BYTES", object) : object;
                // commit writes synchronously and returns whether the write was persisted, which
                // becomes this method's result.
                success = sharedPreferences.edit().putString(key, value).commit();
            } catch (Exception e) {
                String[] storageInfo = DiagnosticsUtil.getStorageInfo();
                DiagnosticsUtil.logger.eu("ConfigCenter", "WDAppConfigAgentWriteError",
                        "error:", key, "stackTrace", DiagnosticsUtil.getStackTraceString(e),
                        storageInfo[0], storageInfo[1], storageInfo[2], storageInfo[3]);

                success = false;
                e.printStackTrace();
                ExceptionReporter.report(context, e);
            }
            return success;
        }
        return true;
    }

    protected static String encrypt(String seed, String cleartext) throws Exception {
        // The key is the seed's bytes in the platform default charset, and that byte length must
        // be a valid AES key size (16, 24 or 32), otherwise init throws. The cipher uses the
        // provider's default mode and padding, which decrypt also relies on.
        Key rawKey = new SecretKeySpec(seed.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, rawKey);
        byte[] result = cipher.doFinal(cleartext.getBytes("UTF-8"));
        // Base64.DEFAULT inserts line breaks, and Base64.decode in decrypt accepts them.
        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    /**
     * Unlike encrypt, every failure here (bad Base64, wrong key, bad padding) is caught and turned
     * into a null return.
     */
    protected static String decrypt(String seed, String encrypted) {
        try {
            Key rawKey = new SecretKeySpec(seed.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, rawKey);
            byte[] enc = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] result = cipher.doFinal(enc);
            return new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
