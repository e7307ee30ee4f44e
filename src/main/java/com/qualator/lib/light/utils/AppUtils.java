/*
 * Static Android helpers for package and activity queries: reading the app version, checking
 * permissions and installed packages, resolving and starting intents, installing an APK, launching
 * another app and telling whether an app is in the foreground. Package-manager and
 * activity-manager queries go through PrivacyProxyCall.Proxy rather than the managers themselves.
 * Most failures are logged to the shared "kdutil" logger and turned into a fallback return value.
 * isAppOnForeground checks the running processes on API 21 and above, and below that it uses the
 * top task found through getTopRunningTaskInfo and getTopActivity.
 */
package com.qualator.lib.light.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppUtils {

    /**
     * One logger for the whole class, also handed to the same package through getDefaultLogger.
     */
    private static Logger logger = LoggerFactory.getLogger("kdutil");

    /**
     * A cached pool creates threads on demand and reuses idle ones, so runnables passed to
     * asynExecute may run at the same time, in no set order.
     */
    private static ExecutorService mExecutor = Executors.newCachedThreadPool();
    private AppUtils(){}

    /**
     * 获取app版本号
     * @param context
     * @return
     */
    public static final String getAppVersion(Context context) {
        // Returned as is when the package lookup fails with NameNotFoundException.
        String version = "unknown";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = PrivacyProxyCall.Proxy.getPackageInfo(manager, context.getPackageName(), 0);
            // versionName is returned directly, so a package without one yields null rather than
            // "unknown".
            version = info.versionName;
        } catch (Exception e) {
            // the proxy does not declare NameNotFoundException; only that one is handled here
            if (!(e instanceof PackageManager.NameNotFoundException)) {
                // Exceptions other than NameNotFoundException reach the caller unchanged.
                throw e;
            }
            logger.e("obtain app version error" ,e);
        }
        return version;
    }

    /**
     * 提交线程到线程池执行
     * @param runnable
     */
    public static void asynExecute(Runnable runnable){
        // Returns at once; the caller gets no result or completion signal for the runnable.
        mExecutor.execute(runnable);
    }

    /**
     * 开启意图
     * @param context
     * @param intent
     */
    public static void startIntent(Context context , Intent intent){
        try{
            // The intent is started only when at least one activity resolves it; otherwise nothing
            // happens and nothing is reported.
            if(isIntentAvailable(context , intent)){
                context.startActivity(intent);
            }
        } catch(Exception e){
            // The exception is logged without being attached and is not rethrown, so the caller
            // cannot tell that the start failed.
            logger.e("there is no component to process intent");
        }
    }

    /**
     * 判断意图是否可用
     * @param context
     * @param intent
     * @return
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = PrivacyProxyCall.Proxy.queryIntentActivities(packageManager,intent,
                PackageManager.GET_ACTIVITIES);
        // True when one or more activities can handle the intent.
        return !list.isEmpty();
    }

    /**
     * 检测权限是否授权
     * @param context
     * @param permission
     * @return
     */
    public static boolean checkPermissions(Context context, String permission){
        PackageManager pm = context.getPackageManager();
        // The permission is checked against this app's own package, so this reports whether this
        // app holds it.
        if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前栈顶的任务信息
     * @param context
     * @return
     */
    public static RunningTaskInfo getTopRunningTaskInfo(final Context context){
        if(context == null){
            return null;
        }
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> runningTaskInfos;
        try {
            // Asks for at most one task, which is the most recent one.
            runningTaskInfos = PrivacyProxyCall.Proxy.getRunningTasks(activityManager,1);
        } catch (Exception e) {
            logger.e("get running tasks error." ,e);
            return null;
        }
        // Null is returned when the context is null, the query throws or no task comes back.
        if(runningTaskInfos == null || runningTaskInfos.isEmpty()){
            return null;
        }

        return runningTaskInfos.get(0);
    }

    /**
     * 获取栈顶的Activity的ComponentName
     * @param context
     * @return
     */
    public static ComponentName getTopActivity(final Context context){
        final RunningTaskInfo runningTaskInfo = getTopRunningTaskInfo(context);
        if(runningTaskInfo == null){
            return  null;
        }
        return  runningTaskInfo.topActivity;
    }

    /**
     * 判断当前app是否处于前台
     * @param context
     * @return
     */
    public static boolean isAppOnForeground(Context context) {
        return isAppOnForeground(context,context.getPackageName());
    }

    /**
     * 指定的app是否处于前台
     * @param context
     * @param packageName 指定的app包名
     * @return
     */
    public static boolean isAppOnForeground(final Context context, final String packageName) {

        // On Lollipop (API 21) and later, running processes are checked; older versions compare
        // the package of the top task's top activity.
        if(Build.VERSION.SDK_INT >= 21){
            return isAppOnForegroundOnL(context,packageName);
        }

        final ComponentName componentName = getTopActivity(context);
        if(componentName == null){
            return false;
        }
        // TextUtils.equals handles a null package name without throwing.
        return TextUtils.equals(componentName.getPackageName(),packageName) ? true : false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isAppOnForegroundOnL(final Context context, final String packageName){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = PrivacyProxyCall.Proxy.getRunningAppProcesses(am);
        for (int i = 0; i < appProcesses.size(); i++) {
            ActivityManager.RunningAppProcessInfo appProcess = appProcesses.get(i);
            // The process name must equal the package name exactly, so only the process named
            // after the package counts; a process with a suffix such as ":light" never matches.
            // Its importance must also be IMPORTANCE_FOREGROUND.
            if (packageName.equals(appProcess.processName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断指定包名的app是否已安装
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageInfo info = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), packageName, 0);
            // True when the lookup returns info; a NameNotFoundException is logged as a warning
            // and gives false.
            return info != null;
        } catch (Exception e) {
            // the proxy does not declare NameNotFoundException; only that one is handled here
            if (!(e instanceof PackageManager.NameNotFoundException)) {
                throw e;
            }
            logger.w("is app instanned error.",e);
            return false;
        }
    }

    /**
     * 安装app
     * @param context
     * @param apkFile
     * @return
     */
    public static boolean installApp(Context context, File apkFile){
        try {
            // From Android 7 a file:// address may not leave the app, so the installer gets a
            // content:// one from the app's FileProvider and is allowed to read it.
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".share.files", apkFile)
                    : Uri.fromFile(apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets a non-Activity context start the installer, and the read grant lets
            // the installer open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //设置intent的数据type是应用程序Application
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            // True only means the installer activity was started, not that the install went
            // through.
            return true;
        } catch (Exception e) {
            logger.w("install app error.",e);
            return false;
        }
    }

    /**
     * 打开指定包名的app
     * @param context
     * @param packgeName
     * @return
     */
    public static boolean openApp(Context context, String packgeName){
        try {
            // getLaunchIntentForPackage gives null when the package is missing or has no launcher
            // activity; in that case the method returns false without logging.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packgeName);
            if (intent != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            logger.w("open app error.",e);
        }
        return false;
    }

    protected static Logger getDefaultLogger(){
        return logger;
    }
}
