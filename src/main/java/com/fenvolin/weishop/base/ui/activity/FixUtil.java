package com.fenvolin.weishop.base.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;

/**
 * The Android 8.0 fix: a translucent or floating activity that asks for a fixed orientation crashes in
 * Activity.onCreate ("Only fullscreen opaque activities can request orientation").
 */
public class FixUtil {

    /**
     * These are the three window attributes that the framework's translucent-or-floating test
     * reads.
     */
    private static final int[] WINDOW_ATTRS = {android.R.attr.windowIsFloating,
            android.R.attr.windowIsTranslucent, android.R.attr.windowSwipeToDismiss};

    /**
     * True when the activity's theme makes its window floating, translucent or swipe-to-dismiss,
     * as the framework judges before it refuses the orientation.
     */
    public static boolean isTranslucentOrFloating(Activity activity) {
        for (int attr : WINDOW_ATTRS) {
            // One attribute is obtained per call, so index 0 is always the attribute being
            // checked.
            TypedArray array = activity.getTheme().obtainStyledAttributes(new int[]{attr});
            try {
                if (array.getBoolean(0, false)) {
                    return true;
                }
            } finally {
                // Recycled in finally, so the early return releases the array too.
                array.recycle();
            }
        }
        return false;
    }

    /**
     * Clears the orientation of the activity's info, so the framework's check passes; false when
     * the field cannot be reached.
     */
    public static boolean fixOrientation(Activity activity) {
        try {
            // A private framework field. Any failure, such as a missing field or refused access,
            // ends in false.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            if (info == null) {
                return false;
            }
            // With the orientation unspecified the activity requests none, and the framework's
            // check has nothing to refuse.
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
