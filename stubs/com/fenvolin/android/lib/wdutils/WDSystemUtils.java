package com.fenvolin.android.lib.wdutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Stand-in for the utility library's WDSystemUtils (outside code, not in the repository): the main thread
 * and the soft keyboard.
 */
public final class WDSystemUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private WDSystemUtils() {
    }

    /** Runs the runnable on the main thread: at once when called there, else posted to it. */
    public static void runInUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /** Posts the runnable to the main thread, to run after the delay in ms. */
    public static void runInUIThread(Runnable runnable, int delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
