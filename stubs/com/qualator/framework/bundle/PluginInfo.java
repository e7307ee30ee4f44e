package com.qualator.framework.bundle;

/**
 * Stand-in for the plug-in framework's PluginInfo (the host, outside code): what an installed bundle is.
 */
public class PluginInfo {
    public String packageName;
    public String verName;
    /** Installed by an upgrade (downloaded), not shipped with the app. */
    public boolean isDynamic;
}
