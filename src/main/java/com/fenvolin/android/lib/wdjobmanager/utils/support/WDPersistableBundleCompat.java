/*
 * Stores a job's extras as string pairs behind the instance's lock and converts them to a JSON
 * object string and back. The job request keeps one of these and nests its JSON in the request's
 * own.
 */
package com.fenvolin.android.lib.wdjobmanager.utils.support;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A job's extras (string keys and values), which convert to JSON to be persisted with the job.
 */
public final class WDPersistableBundleCompat {
    private final Map<String, String> mValues = new LinkedHashMap<>();

    public WDPersistableBundleCompat() {
    }

    public synchronized void putString(String key, String value) {
        mValues.put(key, value);
    }

    public synchronized String getString(String key, String defaultValue) {
        String value = mValues.get(key);
        // A key stored with a null value reads as defaultValue, just like a missing key.
        return value == null ? defaultValue : value;
    }

    public synchronized String saveToJson() {
        return new JSONObject(mValues).toString();
    }

    public static WDPersistableBundleCompat fromJson(String json) throws JSONException {
        WDPersistableBundleCompat bundle = new WDPersistableBundleCompat();
        // Null or empty text gives an empty bundle, not an error.
        if (json != null && json.length() > 0) {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, object.optString(key, null));
            }
        }
        return bundle;
    }

    @Override
    public String toString() {
        return saveToJson();
    }
}
