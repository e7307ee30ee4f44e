/*
 * Narrows the parent parser's result string down to its "list" field, which is returned as a raw
 * JSON string.
 */
package com.fenvolin.weishop.base.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.weishop.network.parser.ApiGsonParser;

/**
 * 解析弹框相关信息
 */
public class CommonPopupUpViewInfoParser extends ApiGsonParser {

    @Override
    protected String getResultStr(JSONObject obj) throws Exception {
        String jsonString=super.getResultStr(obj);

        // An empty or null parent result yields null without being parsed.
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject jsonObject = JSON.parseObject(jsonString);
            // Gives null when the object has no "list" key.
            jsonString=jsonObject.getString("list");
        }else {
            jsonString=null;
        }

        return jsonString;
    }
}
