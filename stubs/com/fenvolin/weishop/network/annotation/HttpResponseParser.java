package com.fenvolin.weishop.network.annotation;

import com.fenvolin.weishop.network.parser.ApiGsonParser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the network bundle's parser annotation (outside code, not in the repository): names the
 * parser that takes a model's result text out of the gateway reply when {@code ApiExecManager} hands that
 * model to a callback.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HttpResponseParser {
    Class<? extends ApiGsonParser> parser();
}
