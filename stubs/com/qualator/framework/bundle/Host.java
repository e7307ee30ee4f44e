package com.qualator.framework.bundle;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the plug-in framework's Host (the host, outside code): the app itself as a plug-in, its
 * application the host application.
 */
public class Host extends Plugin {
    private static Host sInstance;

    private final Application mApplication;

    private Host(Application application) {
        mApplication = application;
    }

    public static synchronized Host getInstance(Context context) {
        Application app = context instanceof Application ? (Application) context
                : (Application) context.getApplicationContext();
        if (sInstance == null || sInstance.mApplication != app) {
            sInstance = new Host(app);
        }
        return sInstance;
    }

    @Override
    public Application getApplication() {
        return mApplication;
    }
}
