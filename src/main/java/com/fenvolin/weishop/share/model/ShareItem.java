package com.fenvolin.weishop.share.model;

/**
 * One channel of a share row: its type, icon and name.
 */
public class ShareItem {
    private final ShareType shareType;
    /**
     * icon is a drawable id and name a string resource id, as ShareLayout fills them.
     */
    public final int icon;
    public final int name;

    public ShareItem(ShareType shareType, int icon, int name) {
        this.shareType = shareType;
        this.icon = icon;
        this.name = name;
    }

    public ShareType getShareType() {
        return shareType;
    }
}
