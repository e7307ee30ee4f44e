package com.fenvolin.weishop.ui.util;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Helpers of the UI components: the screen width, and a resource as a URI string that the image loader loads.
 */
public class UiUtil {

    /** The screen width in px. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The resource with this id as an android.resource:// URI string. */
    public static String getResourceUri(Context context, int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId;
    }
}
