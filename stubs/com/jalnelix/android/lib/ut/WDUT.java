package com.jalnelix.android.lib.ut;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualator.framework.Framework;

import java.util.UUID;

/** Stand-in for the analytics library's WDUT (outside code): the device id (CUID), made once and kept in preferences. */
public final class WDUT {
    private static final String PREFERENCES = "wdut";
    private static final String KEY_CUID = "cuid";

    private WDUT() {
    }

    public static synchronized String getCUIDSync() {
        SharedPreferences preferences = Framework.appContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String cuid = preferences.getString(KEY_CUID, null);
        if (cuid == null) {
            cuid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_CUID, cuid).commit();
        }
        return cuid;
    }
}
