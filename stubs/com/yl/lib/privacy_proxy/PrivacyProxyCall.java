package com.yl.lib.privacy_proxy;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import java.io.File;
import java.net.InetAddress;
import java.util.List;

/**
 * Stand-in for PrivacySentry's PrivacyProxyCall (outside code, not served): each proxy method makes the
 * Android call that its name and arguments say. As the proxy declares no checked exception, a missing package
 * gives null.
 */
public class PrivacyProxyCall {

    public static class Proxy {
        public static PackageInfo getPackageInfo(PackageManager manager, String packageName, int flags) {
            try {
                return manager.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        public static List<ResolveInfo> queryIntentActivities(PackageManager manager, Intent intent, int flags) {
            return manager.queryIntentActivities(intent, flags);
        }

        public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager manager) {
            return manager.getRunningAppProcesses();
        }

        @SuppressWarnings("deprecation")
        public static List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager manager, int maxNum) {
            return manager.getRunningTasks(maxNum);
        }

        public static File getExternalStorageDirectory() {
            return Environment.getExternalStorageDirectory();
        }

        public static String getHostAddress(InetAddress address) {
            return address.getHostAddress();
        }
    }
}
