package com.qualator.framework.bundle;

import android.app.Application;

/**
 * Stand-in for the plug-in framework's Bundle (the host, outside code): an installed bundle and its plug-in
 * information.
 */
public class Bundle extends Plugin {
    public final PluginInfo mPluginInfo;

    public Bundle(PluginInfo pluginInfo) {
        mPluginInfo = pluginInfo;
    }

    /** A bundle installed by an upgrade runs no application in this process until the next start. */
    @Override
    public Application getApplication() {
        return null;
    }
}
