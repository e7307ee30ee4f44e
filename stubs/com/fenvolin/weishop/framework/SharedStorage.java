package com.fenvolin.weishop.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualator.framework.Framework;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app framework's SharedStorage (outside code, not in the repository): the storage that the
 * modules share, one SharedPreferences file per module name ("shared_storage_" + the name in lower case).
 */
public class SharedStorage implements SharedPreferences {
    public enum ModuleName {
        ACCOUNT, SHOPMANAGEMENT
    }

    private final SharedPreferences mPreferences;

    private SharedStorage(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static SharedStorage getSharedStorage(ModuleName module) {
        return new SharedStorage(Framework.appContext().getSharedPreferences(
                "shared_storage_" + module.name().toLowerCase(), Context.MODE_PRIVATE));
    }

    @Override
    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    @Override
    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return mPreferences.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    @Override
    public Editor edit() {
        return mPreferences.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
