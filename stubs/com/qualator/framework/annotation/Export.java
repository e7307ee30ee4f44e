package com.qualator.framework.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the plug-in framework's Export (the host, outside code): marks a class or member that a
 * bundle exports to the other bundles. All classes share one class loader here, so it only marks.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Export {
}
