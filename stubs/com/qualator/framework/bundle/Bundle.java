package com.qualator.framework.bundle;

import android.app.Application;

/**
 * Stand-in for the plug-in framework's Bundle (the host, outside code): an installed bundle, its plug-in
 * information and its application.
 */
public class Bundle extends Plugin {
    public final PluginInfo mPluginInfo;
    private Application mApplication;

    public Bundle(PluginInfo pluginInfo) {
        mPluginInfo = pluginInfo;
    }

    public Bundle(PluginInfo pluginInfo, Application application) {
        this(pluginInfo);
        mApplication = application;
    }

    @Override
    public Application getApplication() {
        return mApplication;
    }
}
