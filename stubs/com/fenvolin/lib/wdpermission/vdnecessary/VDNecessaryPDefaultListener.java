package com.fenvolin.lib.wdpermission.vdnecessary;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the permission library's VDNecessaryPDefaultListener (outside code, not in the repository): hears
 * how the permission check ended; each answer does nothing unless overridden.
 */
public class VDNecessaryPDefaultListener {
    /** Every permission is held: already, or Android granted it. */
    public void granted() {
    }

    /** The user denied in the permission dialog; view is its deny button. */
    public void dialogDeny(VDNecessaryPManager manager, View view) {
    }

    /** The user allowed in the dialog but denied Android's request. */
    public void deniedCommit(VDNecessaryPManager manager, DialogInterface dialogInterface, int i) {
    }

    /** The user went to the system settings after denying for good (the stand-in never reports this). */
    public void neverAskAgainCommit(Context context, DialogInterface dialogInterface, int i) {
    }
}
