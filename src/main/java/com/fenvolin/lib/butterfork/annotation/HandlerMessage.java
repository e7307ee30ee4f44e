/*
 * Source-only method annotation holding one required what code; its Description marks scope NONE,
 * setting none of the scope bits.
 */
package com.fenvolin.lib.butterfork.annotation;

import com.fenvolin.lib.butterfork.annotation.internal.Description;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于处handler.sendMessage(),  handler.post()
 *
 * 在Main thread中运行
 */
@Description(scope = Description.Scope.NONE)
@Retention(RetentionPolicy.SOURCE) @Target(ElementType.METHOD)
public @interface HandlerMessage {

    int what();

}
