package com.qualator.framework.bundle;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.qualator.framework.install.IDownloadCallback;
import com.qualator.framework.install.IDownloadDelegate;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the plug-in framework's BundleManager (the host, outside code): the loaded bundles by name. The
 * host application enters each bundle application that it launches (under its class name); the bundle that the
 * manifest names stands with the host's own application until its application is launched.
 * <p>
 * {@link #upgradeBundles} hands each bundle whose version is newer than the installed one (or that is not
 * installed) to the bundle's download delegate, with {@code <cache>/bundle_download/<package>-<version>.apk} as
 * the destination; a file that the delegate reports downloaded is installed as the host does here: moved to
 * {@code <app dir "plugins">/<package>/<version>/bundle.apk}, and its version recorded (preference file
 * {@value #PREFS}) is what {@link #getInstalledBundle()} and {@link #getAllLoadedBundles()} report from then
 * on (by package name). Outcomes are logged under the tag {@value #TAG}.
 */
public class BundleManager {
    static final String TAG = "BundleManager";
    static final String PREFS = "qualator_bundles";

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

    /** A bundle that the server offers. */
    public static class ServerBundleInfo {
        public String packageName;
        public String verName;
        public String md5;
        public android.os.Bundle extras;
    }

    /** Enters (or replaces) the loaded bundle of that name with its application. */
    public synchronized void loaded(String name, Application application) {
        PluginInfo info = new PluginInfo();
        info.packageName = mHost.getPackageName();
        mLoaded.put(name, new Bundle(info, application));
    }

    public synchronized Map<String, Bundle> getAllLoadedBundles() {
        Map<String, Bundle> bundles = new LinkedHashMap<>(mLoaded);
        bundles.putAll(getInstalledBundle());
        return bundles;
    }

    /** The bundles that upgrades installed, by package name. */
    public Map<String, Bundle> getInstalledBundle() {
        Map<String, Bundle> bundles = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            PluginInfo info = new PluginInfo();
            info.packageName = entry.getKey();
            info.verName = String.valueOf(entry.getValue());
            info.isDynamic = true;
            bundles.put(entry.getKey(), new Bundle(info));
        }
        return bundles;
    }

    public void upgradeBundles(List<ServerBundleInfo> list, IDownloadDelegate delegate) {
        for (final ServerBundleInfo info : list) {
            String installed = prefs().getString(info.packageName, null);
            if (installed != null && compareVersions(info.verName, installed) <= 0) {
                Log.i(TAG, info.packageName + " " + info.verName + " is not newer than " + installed);
                continue;
            }
            File dst = new File(new File(mHost.getCacheDir(), "bundle_download"), info.packageName + "-" + info.verName + ".apk");
            dst.getParentFile().mkdirs();
            delegate.downloadFile(info.packageName, info.extras, dst, new IDownloadCallback() {
                @Override
                public void onDownloadSuccess(File file) {
                    try {
                        File target = new File(mHost.getDir("plugins", Context.MODE_PRIVATE),
                                info.packageName + File.separator + info.verName + File.separator + "bundle.apk");
                        target.getParentFile().mkdirs();
                        Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        prefs().edit().putString(info.packageName, info.verName).commit();
                        Log.i(TAG, "installed " + info.packageName + " " + info.verName);
                    } catch (IOException e) {
                        onDownloadFail(e.toString());
                    }
                }

                @Override
                public void onDownloadFail(String reason) {
                    Log.w(TAG, "not installed " + info.packageName + " " + info.verName + ": " + reason);
                }
            });
        }
    }

    private SharedPreferences prefs() {
        return mHost.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\.");
        String[] y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
