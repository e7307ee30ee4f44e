package com.fenvolin.lib.wdpermission.vdnecessary;

/**
 * Stand-in for the permission library's VDNecessaryPInfo (outside code, not in the repository): one permission
 * that a page needs, with what the permission dialog shows for it.
 */
public class VDNecessaryPInfo {
    /** The Android permission, e.g. Manifest.permission.WRITE_EXTERNAL_STORAGE. */
    public String name;
    /** What it is, in a few words: the dialog's title. */
    public String desc;
    /** What it is for: the dialog's message. */
    public String tip;
    /** A drawable resource: the dialog's icon. */
    public int icon;
}
