package com.fenvolin.weishop.network.parser;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the network bundle's default reply parser (outside code, not in the repository): the result
 * text of a gateway reply {@code {"status":...,"result":...}} is its {@code result}, as JSON text.
 */
public class ApiGsonParser {

    /** The result text that {@code ApiExecManager} parses into the callback's type. */
    public final String parse(JSONObject reply) throws Exception {
        return getResultStr(reply);
    }

    protected String getResultStr(JSONObject obj) throws Exception {
        return obj.getString("result");
    }
}
