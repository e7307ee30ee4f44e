package com.qualator.framework.bundle;

/**
 * Stand-in for the plug-in framework's BundleClassLoader (the host, outside code): the class loader of an
 * installed bundle, which knows its bundle. Here the bundle's classes are on the app's own class loader.
 */
public class BundleClassLoader extends ClassLoader {
    private final Bundle mBundle;

    public BundleClassLoader(ClassLoader parent, Bundle bundle) {
        super(parent);
        mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
