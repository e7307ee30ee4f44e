package com.fenvolin.weishop.ui.a;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Helpers of the UI components under their given (obfuscated) names: the screen width, and a resource as a URI
 * string that the image loader loads.
 */
public class a {

    /** The screen width in px. */
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The resource with this id as an android.resource:// URI string. */
    public static String a(Context context, int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId;
    }
}
