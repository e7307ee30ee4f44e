/*
 * Type-level annotation carrying layout settings; with SOURCE retention it is dropped after
 * compilation, so only compile-time processing can read it.
 */
package com.fenvolin.lib.butterfork.annotation;

import com.fenvolin.lib.butterfork.annotation.internal.Description;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Description("用于配置xml布局")
@Retention(RetentionPolicy.SOURCE) @Target(ElementType.TYPE)
public @interface ContentView {

    int value();

    // true means use a template layout
    boolean appbar() default false;

    /**
     * Zero when no title is given.
     */
    int title() default 0;

    boolean overlay() default true;


}
