/*
 * Tells whether the active network is connected, and turns any error from the connectivity lookup
 * into a logged warning and false.
 */
package com.qualator.lib.light.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Whether the active network is connected; false when it cannot be told.
     */
    public static boolean isNetworkAvalid(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or no active network both give false rather than an
            // exception.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            LightUtils.getDefaultLogger().w("get network state error", e);
            return false;
        }
    }
}
