package com.jalnelix.android.lib.client.core;

import java.util.Map;

/**
 * Stand-in for the network client's response header hook (outside code, not in the repository): the Thor
 * stand-in calls every registered interceptor with the request path and the headers of each response, the
 * header names in lower case.
 */
public interface ResponseHeaderInterceptor {
    void intercept(String requestUri, Map<String, String> headers);
}
