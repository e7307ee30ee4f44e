package com.fenvolin.android.lib.wdutils;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the utility library's WDToastUtils (outside code, not in the repository): shows a toast. */
public final class WDToastUtils {
    private WDToastUtils() {
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        if (context != null && text != null && text.length() > 0) {
            Toast.makeText(context, text, duration).show();
        }
    }
}
