package com.qualator.framework.bundle;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.qualator.framework.install.IDownloadCallback;
import com.qualator.framework.install.IDownloadDelegate;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the plug-in framework's BundleManager (the host, outside code). {@link #upgradeBundles} hands
 * each bundle whose version is newer than the installed one (or that is not installed) to the bundle's
 * download delegate, with {@code <cache>/bundle_download/<package>-<version>.apk} as the destination; a file
 * that the delegate reports downloaded is installed as the host does here: moved to
 * {@code <app dir "plugins">/<package>/<version>/bundle.apk}, and its version recorded (preference file
 * {@value #PREFS}) is what {@link #getInstalledBundle()} and {@link #getAllLoadedBundles()} report from then
 * on. Outcomes are logged under the tag {@value #TAG}.
 */
public class BundleManager {
    static final String TAG = "BundleManager";
    static final String PREFS = "qualator_bundles";

    private final Context mContext;

    private BundleManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static BundleManager getInstance(Context context) {
        return new BundleManager(context);
    }

    /** A bundle that the server offers. */
    public static class ServerBundleInfo {
        public String packageName;
        public String verName;
        public String md5;
        public android.os.Bundle extras;
    }

    public Map<String, Bundle> getInstalledBundle() {
        Map<String, Bundle> bundles = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            PluginInfo info = new PluginInfo();
            info.packageName = entry.getKey();
            info.verName = String.valueOf(entry.getValue());
            info.isDynamic = true;
            bundles.put(entry.getKey(), new Bundle(info));
        }
        return bundles;
    }

    public Map<String, Bundle> getAllLoadedBundles() {
        return getInstalledBundle();
    }

    public void upgradeBundles(List<ServerBundleInfo> list, IDownloadDelegate delegate) {
        for (final ServerBundleInfo info : list) {
            String installed = prefs().getString(info.packageName, null);
            if (installed != null && compareVersions(info.verName, installed) <= 0) {
                Log.i(TAG, info.packageName + " " + info.verName + " is not newer than " + installed);
                continue;
            }
            File dst = new File(new File(mContext.getCacheDir(), "bundle_download"), info.packageName + "-" + info.verName + ".apk");
            dst.getParentFile().mkdirs();
            delegate.downloadFile(info.packageName, info.extras, dst, new IDownloadCallback() {
                @Override
                public void onDownloadSuccess(File file) {
                    try {
                        File target = new File(mContext.getDir("plugins", Context.MODE_PRIVATE),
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
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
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
