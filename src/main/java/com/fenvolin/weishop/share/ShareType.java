/*
 * Lists share destinations and actions, each with an enable flag that starts true for every
 * constant.
 */
package com.fenvolin.weishop.share;

import com.qualator.framework.annotation.Export;

@Export
@Deprecated
public enum ShareType {
    /**
     * 聊天
     */
    TYPE_IM(true),
    /**
     * 发买家秀
     */
    TYPE_FEED(true),
    /**
     * 微信朋友圈（长图）
     */
    TYPE_WXGROUP_L(true),
    /**
     * 微信好友（长图）
     */
    TYPE_WX_L(true),
    /**
     * 微信朋友圈
     */
    TYPE_WXGROUP(true),
    /**
     * 微信好友
     */
    TYPE_WX(true),
    /**
     * QQ空间
     */
    TYPE_QZONE(true),
    /**
     * QQ好友
     */
    TYPE_QQ(true),
    /**
     * 微博
     */
    TYPE_WEIBO(true),
    /**
     * 短信
     */
    TYPE_SMS(true),
    /**
     * 更多
     */
    TYPE_OTHERS(true),
    /**
     * 复制链接
     */
    TYPE_COPY(true),
    /**
     * 预览
     */
    TYPE_PREVIEW(true),
    /**
     * 删除
     */
    TYPE_DELETE(true),
    /**
     * 复制到剪贴板
     */
    TYPE_COPY_TO_CLIPBOARD(true),
    /**
     * 保存到本地
     */
    TYPE_DOWNLOAD(true),;

    /**
     * Enum constants are single shared instances, so this flag is process-wide state: a change
     * made by one caller is seen by every later user of that constant.
     */
    private boolean enable;

    ShareType(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return this.enable;
    }

    /**
     * Returns this so it can be used inline; for example, passing TYPE_SMS.setEnable(false) to
     * SharePanel.addShareTypes gives a disabled tile, because ShareItemView.bind reads isEnable.
     */
    public ShareType setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }
}
