package com.qualator.framework.bundle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.weishop.image.ImageService;
import com.qualator.framework.Framework;
import com.qualator.framework.HostServices;
import com.qualator.framework.init.IPluginInit;
import com.qualator.framework.init.InitTask.TaskRuntime;
import com.qualator.framework.init.InitTaskRunner;
import com.qualator.framework.install.HostRuntimeArgs;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the plug-in framework's HostApplication (the host, outside code): the application that the
 * manifest names. At start it registers the host's services (HostServices), creates the bundle application
 * that the manifest's meta-data {@value #META_BUNDLE_APPLICATION} names, with its bundle context, calls
 * onCreate() and onCreateWhenInit(), and runs its init tasks of the application moment. It runs the active tasks when the app comes back to the
 * foreground and the page_switch tasks on each page resume, and sends the app status broadcast
 * ("qualator.intent.action.APPSTATUS_CHANGED", "appStatus" 1 or 0, "isColdStart") on each switch.
 */
public class HostApplication extends Application {
    public static final String META_BUNDLE_APPLICATION = "bundle_application";
    private static final String TAG = "HostApplication";

    private final CountDownLatch mInitDone = new CountDownLatch(1);
    private InitTaskRunner mTaskRunner;
    private int mStartedPages;
    private boolean mColdStart = true;

    @Override
    public void onCreate() {
        super.onCreate();
        HostRuntimeArgs.mApplication = this;
        // the host's services
        Framework.register(ImageService.NAME, new ImageService(this));
        HostServices.install(this);
        mTaskRunner = new InitTaskRunner(isMainProcess());
        registerActivityLifecycleCallbacks(new PageCallbacks());
        String name = bundleApplicationName();
        if (name != null) {
            // the bundle stands with the host's own application until its own is launched
            BundleManager.getInstance(this).loaded(name, this);
            try {
                launch((BundleApplication) Class.forName(name).newInstance());
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.w(TAG, "bundle application " + name + " not loaded: " + e);
            }
        }
        mInitDone.countDown();
    }

    /**
     * Starts a bundle application as the host does: its bundle context, onCreate(), onCreateWhenInit(), its
     * init tasks kept for the later moments and those of the application moment run now. Returns the class
     * names of the tasks that ran.
     */
    public List<String> launch(BundleApplication bundleApplication) {
        bundleApplication.attachBundleContext(this);
        BundleManager.getInstance(this).loaded(bundleApplication.getClass().getName(), bundleApplication);
        bundleApplication.onCreate();
        if (bundleApplication instanceof IPluginInit) {
            IPluginInit init = (IPluginInit) bundleApplication;
            init.onCreateWhenInit();
            mTaskRunner.addTasks(init.getInitTaskList());
        }
        return mTaskRunner.run(TaskRuntime.application);
    }

    /** Returns once the start (the bundle application and its application tasks) is done. */
    public void waitForInit() {
        try {
            mInitDone.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The host with no bundle installed: its services and task moments, and no bundle application started
     * from the manifest. The tests of single parts run on it (robolectric.properties); a test or the start
     * that boots the bundle as the host does uses HostApplication itself.
     */
    public static class WithoutBundles extends HostApplication {
        @Override
        String bundleApplicationName() {
            return null;
        }
    }

    String bundleApplicationName() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(META_BUNDLE_APPLICATION);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private boolean isMainProcess() {
        String process = null;
        if (Build.VERSION.SDK_INT >= 28) {
            process = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == Process.myPid()) {
                        process = info.processName;
                    }
                }
            }
        }
        return process == null || process.equals(getPackageName());
    }

    private void sendAppStatus(int status) {
        Intent intent = new Intent("qualator.intent.action.APPSTATUS_CHANGED");
        intent.putExtra("appStatus", status);
        intent.putExtra("isColdStart", mColdStart);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private class PageCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (mStartedPages++ == 0) {
                sendAppStatus(1);
                if (!mColdStart) {
                    mTaskRunner.run(TaskRuntime.active);
                }
                mColdStart = false;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mTaskRunner.run(TaskRuntime.page_switch);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--mStartedPages == 0) {
                sendAppStatus(0);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
