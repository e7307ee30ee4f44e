package com.qualator.framework.bundle;

import android.app.Application;
import android.content.Context;

import com.qualator.framework.install.HostRuntimeArgs;

/**
 * Stand-in for the plug-in framework's Host (the host, outside code): the host as a plug-in, whose application
 * is the host application.
 */
public class Host extends Plugin {
    private static final Host INSTANCE = new Host();

    public static Host getInstance(Context context) {
        return INSTANCE;
    }

    @Override
    public Application getApplication() {
        return HostRuntimeArgs.mApplication;
    }
}
