package com.qualator.framework.bundle;

import android.app.Application;

/**
 * Stand-in for the plug-in framework's Plugin (the host, outside code): the host or an installed bundle, each
 * with its application.
 */
public abstract class Plugin {
    public abstract Application getApplication();
}
