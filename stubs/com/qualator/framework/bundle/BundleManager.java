package com.qualator.framework.bundle;

import android.app.Application;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the plug-in framework's BundleManager (the host, outside code): the loaded bundles by name. The
 * host application enters each bundle application that it launches (under its class name); the bundle that the
 * manifest names stands with the host's own application until its application is launched.
 */
public class BundleManager {
    private static BundleManager sInstance;

    private final Application mHost;
    private final Map<String, Bundle> mLoaded = new LinkedHashMap<>();

    private BundleManager(Application host) {
        mHost = host;
    }

    public static synchronized BundleManager getInstance(Context context) {
        Application app = context instanceof Application ? (Application) context
                : (Application) context.getApplicationContext();
        if (sInstance == null || sInstance.mHost != app) {
            sInstance = new BundleManager(app);
        }
        return sInstance;
    }

    /** Enters (or replaces) the loaded bundle of that name with its application. */
    public synchronized void loaded(String name, Application application) {
        PluginInfo info = new PluginInfo();
        info.packageName = mHost.getPackageName();
        mLoaded.put(name, new Bundle(info, application));
    }

    public synchronized Map<String, Bundle> getAllLoadedBundles() {
        return new LinkedHashMap<>(mLoaded);
    }
}
