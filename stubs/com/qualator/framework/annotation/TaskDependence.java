package com.qualator.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the plug-in framework's TaskDependence (the host, outside code): the bundles and the tasks
 * (class names) that an init task needs before it runs. Here every bundle is loaded at once, and the host
 * stand-in runs the tasks in list order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TaskDependence {
    String[] bundles() default {};

    String[] tasks() default {};
}
