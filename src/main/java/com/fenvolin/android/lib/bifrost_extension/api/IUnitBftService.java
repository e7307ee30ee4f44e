package com.fenvolin.android.lib.bifrost_extension.api;

import android.content.Context;

/**
 * 开放的一些接口
 */

public interface IUnitBftService {
    /**
     * 设置 Cookies
     */
    void setCookies(String cookieStr);

    /**
     * 清空Cookies
     */
    void clearCookies();

    /**
     * 本地推送
     */
    void sendLocalPush(Context pContext, String pushData);

    /**
     * 手动更新主应用配置
     */
    void updateAppConfig();
}
