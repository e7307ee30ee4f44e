package com.fenvolin.weishop.share.screenshot;

import com.fenvolin.weishop.share.ShareType;

/**
 * One row of the screenshot share list: its name, icon and share type.
 */
public class ShareOption {
    public String name;
    public int icon;
    public ShareType shareType;

    /**
     * This constructor leaves shareType null; it is set through the public field.
     */
    public ShareOption(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
