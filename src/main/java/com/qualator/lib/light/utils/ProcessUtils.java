/*
 * Tells whether the current process is the app's main process, and can kill the current process.
 * isMainProcess first asks DdmHandleAppName, by reflection, for the process name and compares it
 * with the package name, ignoring case. Only when that yields nothing does it search the running
 * processes for its own pid with a name equal to the package name. Logging uses the logger shared
 * from LightUtils.
 */
package com.qualator.lib.light.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 进程相关工具
 */
public final class ProcessUtils {

    private static final Logger logger = LightUtils.getDefaultLogger();

    /**
     * 是否当前进程是否主进程
     * @param context
     * @return
     */
    public static boolean isMainProcess(final Context context){
        if(context == null){
            return false;
        }

        final String packageName = context.getPackageName();
        try{
            Class cls = Class.forName("android.ddm.DdmHandleAppName");
            Method method = cls.getDeclaredMethod("getAppName");
            final String appName =  (String)method.invoke(cls);
            // A non-empty reflected name settles the answer; an empty name or an exception falls
            // through to the process list.
            if(!TextUtils.isEmpty(appName)){
                if(packageName.equalsIgnoreCase(appName)){
                    return true;
                }
                return false;
            }
        } catch (Exception e){
            logger.w("reflect get app process name error." ,e);
        }

        try{
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcessInfos = PrivacyProxyCall.Proxy.getRunningAppProcesses(activityManager);
            final int myPid = Process.myPid();
            // Needs both a matching pid and a name that matches case-sensitively; a lookup that
            // throws ends with false.
            for(ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos){
                if (appProcessInfo.pid == myPid && packageName.equals(appProcessInfo.processName)) {
                    return true;
                }
            }
        } catch (Exception e){
            logger.w("is main process error." ,e);
        }

        return false;
    }

    /**
     * 杀掉当前进程
     */
    public static void killCurrentProcess(){
        try {
            // Killing its own pid ends this process. Throwable is caught, so a failure is only
            // logged.
            Process.killProcess(Process.myPid());
        }
        catch (Throwable ex) {
            logger.w("kill process error." ,ex);
        }
    }
}
