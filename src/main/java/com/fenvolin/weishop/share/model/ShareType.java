package com.fenvolin.weishop.share.model;

/**
 * The channels of the share API: WeChat Moments, a WeChat chat, QQ and Weibo.
 */
public enum ShareType {
    /**
     * A new constant falls to the Weibo item in ShareLayout.itemOf unless a case is added for it.
     */
    MOMENT,
    WECHAT,
    QQ,
    WEIBO
}
