package com.fenvolin.weishop.share.screenshot.core.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and unit conversions of the screenshot share.
 */
public final class ScreenUtils {
    /** The width of the design that the text sizes are given for, in px. */
    private static final float DESIGN_WIDTH = 750f;
    /** The thumbnail is the screen shrunk by this factor. */
    private static final float THUMBNAIL_SCALE = 5f;

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Rounded to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5, which
        // is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the dimension is absent, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The height that the screen keeps for the system above a page: the status bar. */
    public static int getReservedHeight(Context context) {
        return getStatusBarHeight(context);
    }

    public static float getThumbnailScale(Context context) {
        // The same for every screen; the context is not read.
        return THUMBNAIL_SCALE;
    }

    /** A text size given in px of the design width, as sp of this screen (for TextView.setTextSize). */
    public static float toTextSize(Context context, int designPx) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, 28 design px on a screen 1080 px wide with scaledDensity 3 gives 28 × 1080
        // / 750 / 3, about 13.4 sp.
        return designPx * dm.widthPixels / DESIGN_WIDTH / dm.scaledDensity;
    }
}
