package com.fenvolin.weishop.ui.util;

import android.content.Context;

/**
 * Density conversions for the UI components.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    /** dp to px, rounded. */
    public static int dip2px(Context context, float dpValue) {
        // For example, 10 dp at density 3 gives 30 + 0.5, which truncates to 30 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
