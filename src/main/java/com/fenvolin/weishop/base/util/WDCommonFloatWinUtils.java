package com.fenvolin.weishop.base.util;

import android.content.Intent;
import android.util.Log;

/**
 * The common float window's side of the customer-service message broadcast
 * ("com.fenvolin.weishop.action.qiyu.msgchange") that every page receives.
 */
public class WDCommonFloatWinUtils {
    private static final String TAG = "WDCommonFloatWinUtils";
    /**
     * Package-private: only this package names the action.
     */
    static final String ACTION_MSG_CHANGE = "com.fenvolin.weishop.action.qiyu.msgchange";

    /** Checks a broadcast that reached a page: a message change is recorded in the log with what it carries. */
    public static void BroadCastCheck(Intent intent) {
        // A null intent and every other action are ignored, so a page may pass any broadcast it
        // receives.
        if (intent == null || !ACTION_MSG_CHANGE.equals(intent.getAction())) {
            return;
        }
        Log.i(TAG, "customer-service messages changed: " + intent.getExtras());
    }
}
