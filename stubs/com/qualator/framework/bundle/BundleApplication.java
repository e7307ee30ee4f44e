package com.qualator.framework.bundle;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the plug-in framework's BundleApplication (the host, outside code): the application of a
 * bundle, created by the host with the bundle's context (here the host application: the bundle's resources
 * are merged into the app's). It is an Application, as the framework's is, with that context as its base, so the
 * host's bundle list can hand it out as the bundle's application.
 */
public class BundleApplication extends Application {
    private Context mBundleContext;

    /** Called by the host before onCreate(). */
    public void attachBundleContext(Context bundleContext) {
        mBundleContext = bundleContext;
        if (getBaseContext() == null) {
            attachBaseContext(bundleContext);
        }
    }

    public Context getBundleContext() {
        return mBundleContext;
    }

    @Override
    public void onCreate() {
    }
}
