package com.fenvolin.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the storage library (outside code, not in the repository): a named SharedPreferences of the
 * context. The last argument is passed by every caller as true and is not used here.
 */
public class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getSharedPreferences(Context context, String name, int mode, boolean flag) {
        return context.getSharedPreferences(name, mode);
    }
}
