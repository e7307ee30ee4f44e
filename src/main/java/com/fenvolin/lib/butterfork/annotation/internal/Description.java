/*
 * Runtime-retained annotation that tags this library's annotations with free text and a scope bit
 * mask.
 */
package com.fenvolin.lib.butterfork.annotation.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Description {

    String value() default "";
    int scope() default Scope.NONE;

    /**
     * Each flag is a distinct bit, so OR-ed combinations such as ACTIVITY | FRAGMENT = 0x3 stay
     * unambiguous.
     */
    public interface Scope {

        int NONE = 0x0;              // 默认
        int ACTIVITY = 0x1;          // Activity
        int FRAGMENT = 0x2;          // Fragment
        int VIEW = 0x4;              // View
        int HOLDER = 0x8;            // ViewHolder
    }

}
