/*
 * Reads and writes string entries in a named private SharedPreferences file. When ConfigCenter
 * reports that encryption is on, values pass through AES and are stored as Base64 text. setValue
 * encrypts and then commits synchronously. getValue reads and decrypts, then either returns the
 * string or hands it to JsonUtils.fromJson for the requested class. Both sides check the same
 * shouldEncrypt flag and use the same key, so a value reads back as written only under the setting
 * it was written with. Failures are logged through StackTraceUtil.logger rather than thrown; only
 * a null context throws.
 */
package com.fenvolin.weishop.configcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvolin.weishop.configcenter.util.JsonUtils;
import com.fenvolin.weishop.configcenter.util.StackTraceUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ConfigStorage {

    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Returns the decrypted or raw string when clazz is String or null, and the JSON-parsed object
     * otherwise. Returns null if the preferences object is null or any step throws. A missing key
     * reads as the empty string, which comes back as "" for String but as null for other classes,
     * because fromJson rejects empty input.
     */
    @SuppressWarnings("unchecked")
	public <T> T getValue(Context context, final String sharePreName, final String key, Class<T> clazz) {
        if (context == null) {
            throw new NullPointerException("should init first");
        }

        SharedPreferences prefs = context.getSharedPreferences(
                sharePreName, Context.MODE_PRIVATE);
        if (prefs != null) {
            String objectString = prefs.getString(key, "");
            try {
                if (ConfigCenter.getInstance().shouldEncrypt() && !TextUtils.isEmpty(objectString)) {
                    // decrypt returns null instead of throwing, so a value stored unencrypted
                    // yields null for String and, through fromJson, null for other classes.
                    objectString = decrypt("YOUR_16BYTE_KEY!", objectString);
                }

                if(clazz != null) {
                	if (clazz == String.class) {
                		return (T) objectString;
                	} else {
                		return (T) JsonUtils.fromJson(objectString, clazz);
                    }
                } else {
                	return (T) objectString;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Logs the message and the full stack text under the ConfigCenter tag; the method
                // then falls through to return null.
                StackTraceUtil.logger.eu("ConfigCenter", "WDAppConfigAgentLoadError", new Object[]{"error: ", e.getMessage(), "stackTrace", StackTraceUtil.getStackString(e)});
            }
        }
        return null;
    }

    /**
     * 同步保存到本地
     */
    public static boolean setValue(Context context, String sharePreName, final String key, final String value) {
        if (context == null) {
            throw new NullPointerException("should init first");
        }
        SharedPreferences prefs = context.getSharedPreferences(
                sharePreName, Context.MODE_PRIVATE);
        // A null or empty value is skipped and reported as success, so it never clears an entry
        // that is already stored.
        if (!TextUtils.isEmpty(value)) {
            try {
                String newValue = value;
                if (ConfigCenter.getInstance().shouldEncrypt()) {
                    newValue = encrypt("YOUR_16BYTE_KEY!", value);
                }
                // commit writes synchronously and returns whether the write reached disk.
                return prefs.edit().putString(key, newValue).commit();
            } catch (Exception e1) {
                StackTraceUtil.logger.eu("ConfigCenter", "WDAppConfigAgentWriteError", new Object[]{"error:", key, "stackTrace", StackTraceUtil.getStackString(e1)});
                e1.printStackTrace();
                ExceptionReporter.report(context, e1);
                return false;
            }
        }
        return true;
    }

    /**
     * The key string's bytes are used directly as the AES key, so their length must be a valid AES
     * key size (16, 24 or 32 bytes). The ciphertext is Base64-encoded so it can be stored as a
     * preference string. Errors propagate to the caller.
     */
    protected static String encrypt(String key, String value) throws Exception{
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * Reverses encrypt: Base64-decodes, decrypts with the same key and reads the bytes as UTF-8.
     * Any failure is printed and turned into a null result.
     */
    protected static String decrypt(String key, String encrypted) {
        try {
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(original, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
