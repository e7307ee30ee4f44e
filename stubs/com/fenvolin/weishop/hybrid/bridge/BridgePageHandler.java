package com.fenvolin.weishop.hybrid.bridge;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.weishop.boostbus.api.IBoostbusService;
import com.qualator.framework.Framework;

import java.util.Map;

/**
 * Stand-in for the hybrid bundle's BridgePageHandler (outside code, not in the repository): opens the page that a
 * bridge URL names, through the boostbus, with the URL's parameters as extras.
 */
public class BridgePageHandler {
    private final Context mContext;

    public BridgePageHandler(Context context) {
        mContext = context;
    }

    public void handle(String pageAlias, JSONObject params) {
        Bundle extras = new Bundle();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            extras.putString(e.getKey(), String.valueOf(e.getValue()));
        }
        ((IBoostbusService) Framework.service("boostbus_service")).openPage(mContext, pageAlias, extras);
    }
}
