package com.qualator.framework.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the plug-in framework's PluginPresenter (the host, outside code): the hooks that a bundle's
 * activity makes into the framework. Here the bundle runs in the app's own class loader with its resources
 * merged into the app's, so the context is the activity's own, no theme is mapped (0) and a start needs no
 * preparing; create, pause and destroy need no bookkeeping.
 */
public class PluginPresenter {
    public PluginPresenter(Activity activity) {
    }

    public Context createContext(Context base) {
        return base;
    }

    /** The bundle's theme that stands for the given one, or 0 when there is none. */
    public int getTheme(int resId) {
        return 0;
    }

    public void startActivityForResult(Intent intent) {
    }

    public void onCreate() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
