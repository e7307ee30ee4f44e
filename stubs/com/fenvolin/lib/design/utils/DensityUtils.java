package com.fenvolin.lib.design.utils;

import android.content.Context;

/**
 * Stand-in for the design library's DensityUtils (outside code, not in the repository): dp to px with the
 * display's density.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
