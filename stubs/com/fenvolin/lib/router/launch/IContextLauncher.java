package com.fenvolin.lib.router.launch;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the router's IContextLauncher (outside code, not in the repository): what the router opens a page
 * from (an activity, a fragment or a fragment's viewer context), with the members that its implementers override.
 */
public interface IContextLauncher {
    Context getContext();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    /** Closes the launching page after the router has opened the next one. */
    void onPendingFinish();
}
