/*
 * Source-only field annotation tagged with the same Fragment-or-Activity scope bits; its key may
 * be omitted.
 */
package com.fenvolin.lib.butterfork.annotation;

import com.fenvolin.lib.butterfork.annotation.internal.Description;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Description(scope = Description.Scope.FRAGMENT | Description.Scope.ACTIVITY)
@Retention(RetentionPolicy.SOURCE) @Target(ElementType.FIELD)
public @interface SaveInstance {

    String key() default "";

}
