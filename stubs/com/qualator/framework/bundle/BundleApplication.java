package com.qualator.framework.bundle;

import android.content.Context;

/**
 * Stand-in for the plug-in framework's BundleApplication (the host, outside code): the application of a
 * bundle, created by the host with the bundle's context (here the host application: the bundle's resources
 * are merged into the app's).
 */
public class BundleApplication {
    private Context mBundleContext;

    /** Called by the host before onCreate(). */
    public void attachBundleContext(Context bundleContext) {
        mBundleContext = bundleContext;
    }

    public Context getBundleContext() {
        return mBundleContext;
    }

    public void onCreate() {
    }
}
