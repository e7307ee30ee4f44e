package com.qualator.framework.install;

import android.app.Application;

/**
 * Stand-in for the plug-in framework's HostRuntimeArgs (the host, outside code): the host's application,
 * set by the host application when it is created.
 */
public final class HostRuntimeArgs {
    public static Application mApplication;

    private HostRuntimeArgs() {
    }
}
