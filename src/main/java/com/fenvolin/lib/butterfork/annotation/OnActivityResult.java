/*
 * Source-only method annotation tagged with the Fragment and Activity scope bits, so its scope
 * value is 0x2 | 0x1 = 0x3.
 */
package com.fenvolin.lib.butterfork.annotation;

import android.app.Activity;

import com.fenvolin.lib.butterfork.annotation.internal.Description;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Activity.onActivityResult()
 * Fragment.onActivityResult()
 */
@Description(scope = Description.Scope.FRAGMENT | Description.Scope.ACTIVITY)
@Retention(RetentionPolicy.SOURCE) @Target(ElementType.METHOD)
public @interface OnActivityResult {

    int requestCode();

    /**
     * When omitted, resultCode is Activity.RESULT_OK.
     */
    int resultCode() default Activity.RESULT_OK;

}
