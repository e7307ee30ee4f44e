/*
 * Gives typed reads and writes on one named SharedPreferences file, looking the file up again on
 * every call rather than keeping the SharedPreferences object. Each write commits before
 * returning, so the value has been written out to disk when the put method returns.
 */
package com.qualator.lib.light.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences that the main process writes and the light process reads, so each read goes
 * to the file again (MODE_MULTI_PROCESS).
 */
public final class PreferencesUtils {

    private PreferencesUtils() {
    }

    public static PreferencesEntry getPreference(Context context, String name) {
        // Stores the application context, so holding an entry keeps no Activity or other
        // short-lived context alive.
        return new PreferencesEntry(context.getApplicationContext(), name);
    }

    public static class PreferencesEntry {
        private final Context mContext;
        private final String mName;

        PreferencesEntry(Context context, String name) {
            mContext = context;
            mName = name;
        }

        @SuppressWarnings("deprecation")
        private SharedPreferences preferences() {
            return mContext.getSharedPreferences(mName, Context.MODE_MULTI_PROCESS);
        }

        public String getString(String key) {
            // A missing key gives null.
            return getString(key, null);
        }

        public String getString(String key, String defValue) {
            return preferences().getString(key, defValue);
        }

        public int getInt(String key, int defValue) {
            return preferences().getInt(key, defValue);
        }

        public long getLong(String key) {
            // A missing key reads as 0, the same as a stored 0.
            return preferences().getLong(key, 0L);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return preferences().getBoolean(key, defValue);
        }

        public void putString(String key, String value) {
            // commit writes synchronously on the calling thread, so a put called from the main
            // thread blocks until the disk write ends.
            preferences().edit().putString(key, value).commit();
        }

        public void putInt(String key, int value) {
            preferences().edit().putInt(key, value).commit();
        }

        public void putLong(String key, long value) {
            preferences().edit().putLong(key, value).commit();
        }

        public void putBoolean(String key, boolean value) {
            preferences().edit().putBoolean(key, value).commit();
        }
    }
}
