package com.qualator.framework.bundle;

/**
 * Stand-in for the plug-in framework's Bundle (the host, outside code): an installed bundle and its plug-in
 * information.
 */
public class Bundle {
    public final PluginInfo mPluginInfo;

    public Bundle(PluginInfo pluginInfo) {
        mPluginInfo = pluginInfo;
    }
}
