/*
 * Static helpers for the light component: a lazily opened preferences store, the current process
 * name cached after it is first found, the names of the main and ":light" processes, network-type
 * checks, null-guarded wrappers for starting, binding and unbinding services, a running-service
 * check, screen interactivity, null-to-zero unboxing and conversion between JSON strings and
 * attribute maps. Errors are logged to the "light" logger, which ProcessUtils also uses through
 * getDefaultLogger. They are usually answered with a default such as false, null or an empty
 * string.
 */
package com.qualator.lib.light.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LightUtils {

    private static Logger logger = LoggerFactory.getLogger("light");

    /**
     * Opened once and then reused; later calls get the same entry whatever context they pass.
     */
    private static PreferencesUtils.PreferencesEntry mPreferenceEntry;
    private LightUtils(){}
    public static Logger getDefaultLogger(){
        return logger;
    }

    public static PreferencesUtils.PreferencesEntry getPreferenceEntry(Context context){
        if(mPreferenceEntry == null){
            // The first call opens the "light_info" preferences.
            mPreferenceEntry = PreferencesUtils.getPreference(context,"light_info");
        }
        return mPreferenceEntry;
    }

    /**
     * Cached process name; a later call repeats the lookup only while this is null.
     */
    private static String mProcessName = null;

    /**
     * 获取当前进程名
     *
     * @param context 上下文
     * @return 返回当前进程名
     */
    public static String getCurProcessName(Context context) {
        if (mProcessName == null) {
            // 使用android.ddm.DdmHandleAppName获取进程名
            try {
                Class cls = Class.forName("android.ddm.DdmHandleAppName");
                Method method = cls.getDeclaredMethod("getAppName");
                // getAppName is static, so the object passed to invoke is ignored.
                mProcessName = (String) method.invoke(cls);
            } catch (Exception e) {
                logger.w("invoke android.ddm.DdmHandleAppName error");
            }

            // 如果使用android.ddm.DdmHandleAppName获取进程名失败，则使用ActivityManager获取进程名
            if (TextUtils.isEmpty(mProcessName)) {
                int myPid = Process.myPid();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager == null) {
                    // These early returns cache nothing, so the next call retries.
                    return "";
                }
                List<ActivityManager.RunningAppProcessInfo> runningAppList = PrivacyProxyCall.Proxy.getRunningAppProcesses(activityManager);
                if (runningAppList == null || runningAppList.isEmpty()) {
                    return "";
                }
                // If no entry matches, whatever the reflective step left is returned: null, which
                // makes the next call retry, or an empty string, which stays cached.
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppList) {
                    if (processInfo != null && processInfo.pid == myPid) {
                        mProcessName = processInfo.processName;
                        break;
                    }
                }
            }
        }

        return mProcessName;
    }

    /**
     * 获取用于 light 用于连接的进程名
     * @param context 上下文
     * @return 用于 light 用于连接的进程名
     */
    public static String getConnectProcessName(Context context) {
        if (context == null) {
            return null;
        }
        String packageName = context.getPackageName();
        // Example: package "a.b" gives "a.b:light".
        return packageName + ":light";
    }

    /**
     * 获取主进程进程名
     * @param context
     * @return
     */
    public static String getMainProcessName(Context context) {
        if (context == null) {
            return null;
        }
        // The main process carries the package name, which is the Android default.
        return context.getPackageName();
    }

    /**
     * wifi是否可用
     * @param context
     * @return
     */
    public static boolean isWifiConnected(final Context context) {
        try {
            ConnectivityManager connectManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the active network is looked at. No active network, or one of another type,
            // gives false, and so does any exception.
            NetworkInfo info = connectManager.getActiveNetworkInfo();
            if(info == null){
                return  false;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            logger.e("get is wifi connected error : " ,e);
        }
        return false;
    }

    /**
     * 移动网络是否可用
     * @param context
     * @return
     */
    public static boolean isMobileConnected(final Context context) {
        try {
            ConnectivityManager connectManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectManager.getActiveNetworkInfo();
            if(info == null){
                return  false;
            }
            // Same check as isWifiConnected, but for the mobile network type.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            logger.e("get is mobile connected error : " ,e);
        }
        return false;
    }

    /**
     * 开启服务
     * @param context
     * @param intent
     */
    public static void startService(Context context ,Intent intent){
        if(context == null || intent == null){
            return;
        }
        try{
            // A null context or intent is ignored. A failure to start is logged and not passed on.
            context.startService(intent);
        } catch(Exception e){
            logger.e("start service error" ,e);
        }
    }

    /**
     * 绑定服务
     * @param context
     * @param intent
     * @param conn
     * @param flags
     */
    public static void bindService(Context context, Intent intent , ServiceConnection conn, int flags){
        if(context == null || intent == null || conn == null){
            return;
        }
        try {
            // The boolean result of bindService is dropped, so callers cannot tell whether binding
            // succeeded.
            context.bindService(intent,conn,flags);
        } catch (Exception e){
            logger.e("bind service error" ,e);
        }
    }

    /**
     * 解绑服务
     * @param context
     * @param conn
     */
    public static void unBindService(Context context, ServiceConnection conn){
        if(context == null || conn == null){
            return;
        }
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException; here it is
            // only logged, without the exception.
            context.unbindService(conn);
        } catch (Exception e){
            logger.e("unbind service error");
        }
    }

    /**
     * 判断service是否正在运行中
     * @param context
     * @return
     */
    public static boolean isServiceWork(Context context, String serviceName) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 200 running services and matches the fully qualified class name exactly.
        List<ActivityManager.RunningServiceInfo> runningServices = myManager.getRunningServices(200);
        if (runningServices == null || runningServices.isEmpty()) {
            return false;
        }
        for (int i = 0; i < runningServices.size(); i++) {
            if (runningServices.get(i).service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }


    public static boolean isDeviceInteractive(final Context context){
        PowerManager powerManager = null;
        try {
            powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        } catch (Exception e){}

        // When no PowerManager is available, the device is treated as interactive so callers go
        // ahead.
        if(powerManager == null){
            // 获取不到PowerManager，允许
            return true;
        }
        // isInteractive exists from API 20; older versions use isScreenOn.
        if(Build.VERSION.SDK_INT < 20){
            return powerManager.isScreenOn();
        } else {
            return powerManager.isInteractive();
        }
    }

    public static int convertInteger(Integer integer){
        // Null becomes 0, and the helpers below do the same for their types.
        return integer != null ? integer : 0;
    }

    public static long convertLong(Long aLong){
        return aLong != null ? aLong : 0;
    }

    public static short convertShort(Short aShort){
        return aShort != null ? aShort : 0;
    }

    public static double convertDouble(Double aDouble){
        return aDouble != null ? aDouble : 0.00d;
    }

    public static String createBlockKey(int packetNum){
        // Example: packet 3 gives the key "packetNum:3".
        return "packetNum:" + packetNum;
    }

    /**
     * 把字符串转换为attribute
     * @param eventAttributes
     * @return
     */
    public static Map<String, Object> parseAttributes(String eventAttributes) {
        // Null or empty input gives null; malformed JSON gives an empty map and a warning.
        if (TextUtils.isEmpty(eventAttributes)) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(eventAttributes);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String next = iterator.next();
                // Values keep their org.json types: nested objects stay JSONObject or JSONArray,
                // and JSON null becomes JSONObject.NULL.
                map.put(next, jsonObject.get(next));
            }
        } catch (Exception e) {
            getDefaultLogger().w("has fail:" + e.getMessage());
        }
        return map;
    }

    /*
    * 参数转json字符串
    */
    public static String getAttributesOfJsonStr( final Map<String, Object> attributes) {
        JSONObject attributesOfJson = getAttributesOfJson(attributes);
        // An empty string stands for a null or empty map, or a failed conversion.
        return attributesOfJson == null ? "" : attributesOfJson.toString();
    }

    /*
    * 参数转json对象
    * */
    public static JSONObject getAttributesOfJson( final Map<String, Object> attributes) {
        // Null is returned for a null or empty map, and so no empty JSON object is ever returned
        // from this check.
        if (attributes == null || attributes.size() == 0) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            for (String key : attributes.keySet()) {
                Object object = attributes.get(key);
                if (!TextUtils.isEmpty(key) && object != null) { // 跳过空键和null值
                    // If one put throws, the whole conversion is abandoned and null is returned.
                    jsonObject.put(key, object);
                }
            }
            return jsonObject;
        } catch (Exception e) {
            getDefaultLogger().w("has fail:" + e.getMessage());
        }
        return null;
    }
}
