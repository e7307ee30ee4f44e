/*
 * Keeps two JSON config sets, static (type 100) and A/B test (type 101), in memory and in
 * persistent storage together with their versions. init registers a global response header
 * interceptor, which passes the x-appconfver header of other responses to setMultiVersion.
 * setMultiVersion compares each advertised version with the one held and requests either a full
 * config ("0") or a delta from the held version. Each response is posted to a private
 * HandlerThread. There onHandleConfigs merges deltas, checks the MD5, replaces the in-memory copy,
 * persists it and its version, and notifies listeners. Readers call getConfigParams, which loads
 * lazily from storage and walks a key path. Storage file names depend on setEnv and are fixed on
 * first use, so setEnv must come before init or any read.
 */
package com.fenvolin.weishop.configcenter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.configcenter.util.JsonUtils;
import com.jalnelix.android.lib.client.core.ResponseHeaderInterceptor;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("UnusedDeclaration")
public class ConfigCenter {

    /**
     * Called with the whole newly applied config map. It runs on the config thread while that
     * thread holds the ConfigCenter monitor.
     */
    public static interface ConfigChangeListener{
         void onConfigChanged(Map<String, ?> map);
    };

    /**
     * Type codes serve as Handler message codes, as storage keys via String.valueOf and as the t
     * field of header items.
     */
    public static final int STATIC_CONFIG = 100;

    public static final int AB_TEST_CONFIG = 101;

    private static Logger logger = LoggerFactory.getLogger("ConfigCenter");

    /**
     * Guards only init; config reads and applies use the instance monitor instead.
     */
    private static final Object Lock = new Object();

    /**
     * The holder class is loaded on the first getInstance call, so the singleton is built lazily
     * and exactly once.
     */
    private static class InstanceHolder {
        public static final ConfigCenter instance = new ConfigCenter();
    }

    private Context mContext;

    private JSONObject mStaticConfigJSON;        // 存放内存中配置JSON
    /**
     * In-memory A/B config. It is filled from storage on the first read, or cleared and refilled
     * in place when a response is applied.
     */
    private JSONObject mABTestConfigJSON;
    private String     mConfigShareName;    //持久化配置存储文件名
    private String     mVersionShareName;   // 持久化版本存储文件名

    /**
     * Milliseconds after the last config request during which header versions are ignored;
     * mLastMutiVersionUpdate is stamped by every request.
     */
    private static final int TIME_STEP = 500;
    private long mLastMutiVersionUpdate = 0;

    private CopyOnWriteArrayList<ConfigChangeListener> mConfigChangeListenerList = new CopyOnWriteArrayList<>();
    /**
     * Set at the end of init and checked both before and inside the lock.
     */
    private boolean inited = false;

    /**
     * -1 until setEnv receives 1, 2 or 3. It chooses the storage file names, and while it is -1
     * loaded config is not cached in memory.
     */
    private int mEnv = -1;

    /**
     * 静态配置最新版本
     */
    private volatile long mStaticVersion = -1;
    /**
     * ABtest配置最新版本
     */
    private volatile long mAbTestVersion = -1;
    /**
     * Handles every response, so two configs are never applied at the same time.
     */
    private final HandlerThread sThread = new HandlerThread("ConfigCenterThread");
    private final Handler sHandler;

    /**
     * Reads and writes strings by file name and type key; the boolean from setValue decides
     * whether a new version is committed.
     */
    private ConfigStorage mSharedPreferencesLoader = null;

    private ConfigCenter(){
        // The thread must be started before getLooper is called; the Handler below binds to that
        // looper.
        sThread.start();
        sHandler = new Handler(sThread.getLooper()){ // 子线程
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only the two config types carry a String payload to apply; any other message is
                // dropped.
                if(msg.what != STATIC_CONFIG && msg.what != AB_TEST_CONFIG){
                    return;
                }
                onHandleConfigs(msg.what, (String)msg.obj);
            }
        };
        mSharedPreferencesLoader= new ConfigStorage();
    }

    public static ConfigCenter getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * 使用配置中心时调用
     * @param context Application Context
     */
    @Deprecated
    public void init(Context context) {
        // A fast check without the lock once initialised, repeated inside the lock for callers
        // that raced in.
        if (inited) {
            return;
        }
        synchronized (Lock){
            if(inited) {
                return;
            }
            // Keeps the application context, which outlives any single screen.
            mContext = context.getApplicationContext();
            // Versions are loaded before the interceptor goes live, so the first header is
            // compared against stored versions rather than -1.
            initVersion();
            ThorManager.getInstance().getInterceptorManager().addGlobalResponseHeaderInterceptor(
                    new ConfigResponseHeaderInterceptor());
            inited = true;
            logger.i("ConfigCenter init");
        }
    }

    @Deprecated
    public void setContext(Context context) {
        if (inited) return;
        init(context);
    }

    public boolean isInited() {
        return inited;
    }


    /**
     * 初始化本地配置版本
     */
    private void initVersion() {
       // Reads both versions from the version file under keys "100" and "101". A missing or empty
       // value means -1, which makes the next header ask for a full config.
       String static_version = mSharedPreferencesLoader.getValue(mContext, getVersionShareName(),
                                                                 String.valueOf(STATIC_CONFIG), String.class);
        if (!TextUtils.isEmpty(static_version)) {
            mStaticVersion = Long.parseLong(static_version);
        } else {
            mStaticVersion = -1;
        }

        String abtest_version = mSharedPreferencesLoader.getValue(mContext, getVersionShareName(),
                                                                   String.valueOf(AB_TEST_CONFIG), String.class);

        if (!TextUtils.isEmpty(abtest_version)) {
            mAbTestVersion = Long.parseLong(abtest_version);
        } else {
            mAbTestVersion = -1;
        }
    }

    /**
     * 设置最新版本
     */
    @Deprecated
    public synchronized void setMultiVersion(String header) {
        if (TextUtils.isEmpty(header)) {
            return;
        }

        if (shouldGiveUpMultiVersion())
            return;

        // The header is a JSON list of HeadItem entries, each with a type t and a version v. A
        // list that comes back null fails inside the loop below and is only logged.
        List<HeadItem> headerList = convertToArray(header, HeadItem.class);
        try {
            for (HeadItem item : headerList) {
                if (ConfigCenter.STATIC_CONFIG == item.t) {
                    logger.i("mStaticVersion " + mStaticVersion + " new version " + item.v);
                    // Example: held 5, header 7, so a delta is requested with "5"; held -1, so "0"
                    // is requested; held 7 and header 7, so nothing is requested.
                    if (mStaticVersion == -1) {
                        requestStaticConfig("0");
                    } else if (item.v > mStaticVersion) {
                        requestStaticConfig(String.valueOf(mStaticVersion));
                    }
                    // Assigned before the response arrives, so repeats of the same header do not
                    // request again. A header lower than the held version also lowers it, without
                    // a request.
                    mStaticVersion = item.v;
                } else if (ConfigCenter.AB_TEST_CONFIG == item.t) {
                    logger.i("mAbTestVersion " + mAbTestVersion + " new version " + item.v);
                    if (mAbTestVersion == -1) {
                        requestAbTestConfig("0");
                    } else if (item.v > mAbTestVersion) {
                        requestAbTestConfig(String.valueOf(mAbTestVersion));
                    }
                    mAbTestVersion = item.v;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.eu("ConfigCenter", "setMutiVersion_error", "error: ", e.getCause());
        }
    }

    /**
     * Inclusive window. With a request at 1000 ms, a header at 1400 ms is dropped and one at 1501
     * ms is processed.
     */
    private boolean shouldGiveUpMultiVersion(){
        return (System.currentTimeMillis() - mLastMutiVersionUpdate <= TIME_STEP);
    }

    /**
     * Forces full fetches of both types and skips the throttle. While a version is Long.MAX_VALUE
     * no header is higher, so none triggers a request, but a header still overwrites the held
     * value in setMultiVersion.
     */
    public void updateConfig() {
        requestStaticConfig("0");
        mStaticVersion = Long.MAX_VALUE;
        requestAbTestConfig("0");
        mAbTestVersion = Long.MAX_VALUE;
    }

    /**
     * Sends the held version to appconf.static and stamps the throttle time. Callbacks run off the
     * UI thread. Success passes the raw text to the config thread; failure restores the version
     * that was requested.
     */
    private void requestStaticConfig(final String version) {
        logger.i("requestStaticConfig version" + version);
        Map<String, Object> request = new HashMap<>();
        request.put("version", version);
        mLastMutiVersionUpdate = System.currentTimeMillis();
        ThorBuilder.newThorBuilder().setScope("phenix").setName("appconf.static")
                .setVersion("1.0").setRequest(request).setCallbackOnUI(false)
                .executeAsync(new ThorCallback<String>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, Object rawModel) {
                        handleStaticResponse(thorStatus, (String) rawModel);
                    }

                    public void handleStaticResponse(ThorStatus thorStatus, String model) {
                        logger.i("request appconf.static onSuccess: " + model);
                        // Posting rather than handling here makes the config thread apply
                        // responses one by one, in arrival order.
                        Message msg = Message.obtain(sHandler, STATIC_CONFIG);
                        msg.obj = model;
                        sHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        logger.i("request appconf.static onFailure: " + exception);
                        exception.printStackTrace();
                        ExceptionReporter.report(mContext, exception);
                        // Example: held 5, header 7, request "5" fails, so the version goes back
                        // from 7 to 5 and a later header of 7 retries. A failed "0" request leaves
                        // 0, not -1.
                        mStaticVersion = Long.parseLong(version);
                    }
                });
    }

    /**
     * Same flow as requestStaticConfig, for appconf.abtest and the A/B version.
     */
    private void requestAbTestConfig(final String version) {
        logger.i("requestAbTestConfig version" + version);
        Map<String, Object> request = new HashMap<>();
        request.put("version", version);
        mLastMutiVersionUpdate = System.currentTimeMillis();
        ThorBuilder.newThorBuilder().setScope("phenix").setName("appconf.abtest")
                .setVersion("1.0").setRequest(request).setCallbackOnUI(false)
                .executeAsync(new ThorCallback<String>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, Object rawModel) {
                        handleAbTestResponse(thorStatus, (String) rawModel);
                    }

                    public void handleAbTestResponse(ThorStatus thorStatus, String model) {
                        logger.i("request appconf.abtest onSuccess: " + model);
                        Message msg = Message.obtain(sHandler, AB_TEST_CONFIG);
                        msg.obj = model;
                        sHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        logger.i("request appconf.abtest onFailure: " + exception);
                        exception.printStackTrace();
                        ExceptionReporter.report(mContext, exception);
                        mAbTestVersion = Long.parseLong(version);
                    }
                });
    }

    /**
     * Null and already-present listeners, compared by equals, are ignored.
     */
    public void setConfigChangeListener(ConfigChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (!mConfigChangeListenerList.contains(listener)) {
            mConfigChangeListenerList.add(listener);
        }
    }

    /** Tells of a change of one config key's value (its JSON text, null when absent). */
    public interface OnConfigChangedListener {
        void onConfigChanged(Context context, String name, String oldValue, String newValue);
    }

    /** The value of the config key parsed into the class, or null when there is none or it does not parse. */
    public <T> T getConfigSync(Context context, String key, Class<T> clazz) {
        // The key is a single top-level key; a nested object value reaches JsonUtils as its JSON
        // text.
        return convertToObject(getConfigParams(context, key), clazz);
    }

    /**
     * Calls the listener whenever a config that is applied changes the value of the key, with the
     * application context, until removeConfigChangedListener is called with it.
     */
    public void addConfigChangedListener(Context context, String key, OnConfigChangedListener listener) {
        // A new KeyListener is made on every call and compares by identity. Adding the same
        // listener twice for one key gives two calls per change.
        setConfigChangeListener(new KeyListener(context.getApplicationContext(), key, listener));
    }

    /** Calls its listener when a config that is applied changes the value of its key. */
    private class KeyListener implements ConfigChangeListener {
        private final Context appContext;
        private final String key;
        private final OnConfigChangedListener listener;
        /**
         * The value at the last check. It is seeded in the constructor, so an applied config that
         * leaves this key unchanged causes no call.
         */
        private String last;

        KeyListener(Context appContext, String key, OnConfigChangedListener listener) {
            this.appContext = appContext;
            this.key = key;
            this.listener = listener;
            last = getConfigParams(appContext, key);
        }

        @Override
        public void onConfigChanged(Map<String, ?> map) {
            // Re-reads through getConfigParams rather than the passed map, so the value comes from
            // the merged static and A/B config. The call re-enters the instance monitor already
            // held by the config thread.
            String now = getConfigParams(appContext, key);
            String old = last;
            // TextUtils.equals treats two nulls as equal. Going from "a" to "b" calls once with
            // old "a" and new "b"; a key that appears calls with old null.
            if (!TextUtils.equals(old, now)) {
                last = now;
                listener.onConfigChanged(appContext, key, old, now);
            }
        }
    }

    /** Stops calling the listener for every key it was added for, so a screen can let it go. */
    public void removeConfigChangedListener(OnConfigChangedListener listener) {
        // CopyOnWriteArrayList iterates a snapshot, so removing inside the loop is allowed. Every
        // wrapper holding this exact listener is removed, whatever its key.
        for (ConfigChangeListener each : mConfigChangeListenerList) {
            if (each instanceof KeyListener && ((KeyListener) each).listener == listener) {
                mConfigChangeListenerList.remove(each);
            }
        }
    }

    /**
     *
     * @param type  = {@link #STATIC_CONFIG} or {@link #AB_TEST_CONFIG}
     * @param json json content
     */
    private void onHandleConfigs(int type, String json) {
        logger.i("onHandleConfigs " + type + "thread: " + Thread.currentThread().getId());
        // Declared outside the try so the catch can roll back to the response's requestVersion; 0
        // if parsing failed before it was read.
        long requestVersion = 0;
        try {
            JSONObject root = JSON.parseObject(json);

            String md5 = root.containsKey("md5") ? root.getString("md5") : null;
            boolean delta = root.containsKey("delta") ? root.getBoolean("delta") : false;
            long version = root.containsKey("version") ? root.getLong("version") : 0;
            requestVersion = root.containsKey("requestVersion") ? root.getLong("requestVersion") : 0;
            JSONObject newConfig = root.containsKey("config") ? root.getJSONObject("config") : null;

            // A delta is merged into the persisted copy, not the in-memory one. With nothing
            // persisted, a full config is requested and nothing is applied.
            if (delta) {
                String cache = mSharedPreferencesLoader.getValue(mContext, getConfigShareName(), String.valueOf(type), String.class);
                if (TextUtils.isEmpty(cache)) {
                    if (type == STATIC_CONFIG) {
                        requestStaticConfig("0");
                    } else {
                        requestAbTestConfig("0");
                    }
                    return;
                }

                JSONObject oldConfig = JSON.parseObject(cache);
                // combineJson changes oldConfig in place and returns it.
                newConfig = combineJson(oldConfig, newConfig);
            }

            if (newConfig == null) {
                logger.eu("ConfigCenter", "error_onHandleConfigs_json_null", "error", "configNew = null");
                return;
            }

            // Sorted fields make the text, and so the digest, independent of key order. The
            // response's md5 is compared with this digest, so it matches only when both sides
            // serialise the config identically.
            String jsonConfigToString = JSON.toJSONString(newConfig,
                                                          SerializerFeature.SortField,
                                                          SerializerFeature.WriteNullListAsEmpty,
                                                          SerializerFeature.WriteNullStringAsEmpty);
            logger.i("jsonConfigToString " + jsonConfigToString +
                             "\n#############################################");
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(jsonConfigToString.getBytes("UTF-8"));
            // Signum 1 keeps the number positive, and %032x pads with leading zeros to 32 hex
            // digits, so a digest starting with byte 0x0a keeps its "0a".
            String md5Value = String.format("%032x", new BigInteger(1, md5Digest.digest()));

            if (type == ConfigCenter.STATIC_CONFIG) {
                // Contents are replaced in place under the instance monitor, which readers also
                // take, so no reader sees a half-filled object.
                if (!TextUtils.isEmpty(md5) && md5.equals(md5Value)) {
                    synchronized (ConfigCenter.this) {
                        if (mStaticConfigJSON != null) {
                            mStaticConfigJSON.clear();
                        } else {
                            mStaticConfigJSON = new JSONObject();
                        }
                        mStaticConfigJSON.putAll(newConfig);
                        boolean result = mSharedPreferencesLoader.setValue(mContext, getConfigShareName(), String.valueOf(type), jsonConfigToString);
                        // Only a successful write commits the response version. On a failed write
                        // the in-memory config is still replaced, the version falls back to
                        // requestVersion, and listeners are still called.
                        if (result) {
                            mStaticVersion = version;
                            mSharedPreferencesLoader.setValue(mContext, getVersionShareName(), String.valueOf(type),
                                                              String.valueOf(version));
                        } else {
                            logger.eu("ConfigCenter", "error_onHandleConfigs_static_write", "mStaticVersion",
                                      mStaticVersion, " requestVersion ", requestVersion);
                            mStaticVersion = requestVersion;
                        }
                        notifyNewConfigDataChanged(newConfig);
                    }
                } else {
                    // A failed check on a response with a non-zero requestVersion asks for a full
                    // config. A full response that fails sets version 0, so it is retried only
                    // when a later header advertises a higher version.
                    if (requestVersion != 0) {
                        logger.eu("ConfigCenter", "error_onHandleConfigs_static_md5", "md5.equals(md5Value)",
                                  "false", " md5 ", md5, " md5Value ", md5Value);
                        requestStaticConfig("0");
                    } else {
                        mStaticVersion = requestVersion;
                    }
                }
            } else {
                // Same handling as the static branch, applied to the A/B config and version.
                if (!TextUtils.isEmpty(md5) && md5.equals(md5Value)) {
                    synchronized (ConfigCenter.this) {
                        if (mABTestConfigJSON != null) {
                            mABTestConfigJSON.clear();
                        } else {
                            mABTestConfigJSON = new JSONObject();
                        }
                        mABTestConfigJSON.putAll(newConfig);
                        boolean result = mSharedPreferencesLoader.setValue(mContext, getConfigShareName(), String.valueOf(type), jsonConfigToString);
                        if (result) {
                            mAbTestVersion = version;
                            mSharedPreferencesLoader.setValue(mContext, getVersionShareName(), String.valueOf(type),
                                                              String.valueOf(version));
                        } else {
                            logger.eu("ConfigCenter", "error_onHandleConfigs_abTest_write", "mAbTestVersion",
                                      mAbTestVersion, " requestVersion ", requestVersion);
                            mAbTestVersion = requestVersion;
                        }
                        notifyNewConfigDataChanged(newConfig);
                    }
                } else {
                    if (requestVersion != 0) {
                        logger.eu("ConfigCenter", "error_onHandleConfigs_abTest_md5", "md5.equals(md5Value)",
                                  "false", " md5 ", md5, " md5Value ", md5Value);
                        requestAbTestConfig("0");
                    } else {
                        mAbTestVersion = requestVersion;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as bad JSON, a missing field or a storage error, rolls back to
            // requestVersion and persists it, so the next higher header requests again from there.
            if (type == STATIC_CONFIG) {
                mStaticVersion = requestVersion;
            } else {
                mAbTestVersion = requestVersion;
            }
            mSharedPreferencesLoader.setValue(mContext, getVersionShareName(), String.valueOf(type),
                                              String.valueOf(requestVersion));
            logger.eu("ConfigCenter", "onHandleConfigs_error", "error: ", e.getMessage());
            e.printStackTrace();
        }
    }

    private void notifyNewConfigDataChanged(Map<String, ?> configData) {
        if(mConfigChangeListenerList.isEmpty()){
            return;
        }
        // Runs on the config thread with the merged config; each listener reads the new state
        // itself.
        for (ConfigChangeListener listener : mConfigChangeListenerList) {
            listener.onConfigChanged(configData);
        }
    }

    /**
     * Merges newConfig into configLocal in place, recursing into objects present on both sides.
     * Example: local {"a":{"x":1,"y":2},"b":3} and new {"a":{"y":5},"c":null} give
     * {"a":{"x":1,"y":5},"b":3}. A null value is never added or written, so a delta cannot remove
     * a key.
     */
    private JSONObject combineJson(JSONObject configLocal, JSONObject newConfig) {
        logger.d(" configLocal " + configLocal.toString() + "\n newConfig " + newConfig.toString());
        Set<String> keys = newConfig.keySet();
        for (String key : keys) {
            if (!configLocal.containsKey(key)) {
                Object value = newConfig.get(key);
                if (null != value) {
                    configLocal.put(key, value);
                }
            } else {
                if (!configLocal.get(key).equals(newConfig.get(key))) {
                    if (newConfig.get(key) instanceof JSONObject
                            && configLocal.get(key) instanceof JSONObject) {
                        JSONObject localConfig = configLocal.getJSONObject(key);
                        JSONObject netConfig = newConfig.getJSONObject(key);
                        combineJson(localConfig, netConfig);
                    } else {
                        Object value = newConfig.get(key);
                        if (null != value) {
                            configLocal.put(key, value);
                        }
                    }
                }
            }
        }
        return configLocal;
    }

    /**
     * True when no env is set (-1) or the env is 3, and false for 1 or 2.
     */
    boolean shouldEncrypt() {
        try {
            if (mEnv == -1) return true;
            if (mEnv == 3) return true;
            if(mEnv != 3) return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Falls back to "wd_config_center" when the env-based name is empty.
     */
    private String getConfigNameByThorEnv() {
        String name = getConfigNameByThorEnvImpl();
        if (TextUtils.isEmpty(name)) {
            name = "wd_config_center";
        }
        return name;
    }

    // 1: daily, 2: pre, 3: online
    public void setEnv(int env) {
        if(1 == env || 2 == env
           || 3 == env){
            mEnv = env;
        }
    }
    /**
     * Maps the env to a storage prefix. -1 logs an error and uses the same name as 3.
     */
    private String getConfigNameByThorEnvImpl() {
        if (mEnv == -1) {
            logger.e("Not set env when read config ");
        }
        switch (mEnv) {
            case 3:
                return "wd_config_center";
            case 1:
                return "daily_wd_config_center";

            case 2:
                return "pre_wd_config_center";
        }
        return "wd_config_center";
    }

    /**
     * 存储文件名在首次获取时确定并缓存
     */
    @SuppressWarnings("deprecation")
    private String getConfigShareName(){
        // getConfigNameByThorEnvImpl always returns a non-empty name, so the name is cached on the
        // first call. Later setEnv calls do not move the file; env 1 gives
        // "daily_wd_config_center_new_config".
        if(TextUtils.isEmpty(mConfigShareName)){
            String appName = getConfigNameByThorEnvImpl();
            String name;
            if (TextUtils.isEmpty(appName)) {
                name = "wd_config_center_new_config";
            } else {
                name = appName + "_new_config";
                mConfigShareName = name;
            }
            logger.i("ConfigCenter getConfigShareName name " + name);
            return name;
        }
        return mConfigShareName;
    }

    private String getVersionShareName() {
        // Cached like the config file name; env 2 gives "pre_wd_config_center_new_version".
        if(TextUtils.isEmpty(mVersionShareName)){
            String appName = getConfigNameByThorEnvImpl();
            String name;
            if (TextUtils.isEmpty(appName)) {
                name = "wd_config_center_new_version";
            } else {
                name = appName + "_new_version";
                mVersionShareName = name;
            }
            return name;
        }
        return mVersionShareName;
    }
    /**
     * 获取持久化存储的所有静态配置字符串
     * @param context Application Context
     * @return all static config json string
     */
    public String getAllStaticConfigInString(Context context) {
        // Returns the persisted text, not the in-memory copy, read through the caller's context.
        return mSharedPreferencesLoader.getValue(context, getConfigShareName(), String.valueOf(STATIC_CONFIG), String.class);
    }

    /**
     * 获取持久化存储的所有abtest配置字符串
     * @param context Application Context
     * @return all ab test config json string
     */
    public String getAllAbTestConfigInString(Context context) {
        return mSharedPreferencesLoader.getValue(context, getConfigShareName(), String.valueOf(AB_TEST_CONFIG), String.class);
    }

    /**
     * 获取持久化存储的所有静态配置JSON
     * @param context Application Context
     * @return all static key value JSON
     */
    public JSONObject getAllStaticConfig(Context context) {
        try {
            // Any parse exception makes this return null.
            return JSON.parseObject(getAllStaticConfigInString(context));
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * 获取持久化存储的所有AbTest配置JSON
     * @param context Application Context
     * @return all ab test key value JSON
     */
    public JSONObject getAllAbTestConfig(Context context) {
        try {
            return JSON.parseObject(getAllAbTestConfigInString(context));
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 选择slot路径，顺序取slot的子key，若子key路径下有值，则返回，否则返回null
     *
     * @param context Application Context
     * @param slot slot取值路径
     * @return 路径slot下的值或者null
     */
    public String getConfigParams(Context context, String... slot) {
        // Misses return null. The default value passed here is only written into log entries.
        return getConfigParamsByDefault(context, "", slot);
    }

    /**
     * 选择slot路径，顺序取slot的子key，若子key路径下有值，则返回，否则返回null
     * @param context Application Context
     * @param defaultValue 默认值
     * @param slot slot取值路径
     * @return 路径slot下的值或者null
     */
    public synchronized String getConfigParamsByDefault(Context context, String defaultValue, String... slot) {
        // Synchronized on the instance, the same monitor the config thread holds while applying,
        // so a read sees either the old or the new config.
        if (slot == null) {
            return null;
        }
        if (context == null) {
            return null;
        }
        // Replaces the stored context with the caller's, which later storage writes and error
        // reports use.
        mContext = context;
        // A fresh merged object on each call; for the same top-level key, the A/B value overrides
        // the static one.
        JSONObject allConfig = new JSONObject();
        allConfig.putAll(initStaticConfigJson(context));
        allConfig.putAll(initAbTestConfigJson(context));

        if (allConfig.isEmpty()) {
            logger.eu("Config", "WDAppConfigAgentHasNoConfig",
                      "not found, keys", convertToStr(slot), "defaultValue", defaultValue,
                      "mStaticConfigJSON.size", (mStaticConfigJSON != null ? mStaticConfigJSON.size() : 0),
                      "mEnv", mEnv, "mStaticVersion", mStaticVersion, "mAbTestVersion", mAbTestVersion);
            return null;
        }

        if (slot.length == 0) {
            // An empty path returns the whole merged config as JSON text.
            return allConfig.toJSONString();
        }
        try {
            String value = null;
            if (!allConfig.isEmpty()) {
                // A path through a missing, null or non-object intermediate value ends in null,
                // either from getValue or through the logged exception.
                value = getValue(allConfig, 0, slot);
            }
            if (value != null) {
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.eu("ConfigCenter", "getConfigParamsByDefault_error", "failed to get config key", convertToStr(slot),
                      "defaultValue", defaultValue);
        }
        return null;
    }

    public long getAbTestVersion(){
        return mAbTestVersion;
    }
    public long getStaticVersion(){
        return mStaticVersion;
    }

    /**
     * Loads from storage only while the cache is empty, so an empty stored config is read again on
     * every call. Parse errors are swallowed and leave the cache empty.
     */
    private JSONObject initStaticConfigJson(Context context) {
        if (null == mStaticConfigJSON) {
            mStaticConfigJSON = new JSONObject();
        }

        if (mStaticConfigJSON.size() < 1) {
            String jsonStr = mSharedPreferencesLoader.getValue(context, getConfigShareName(), String.valueOf(STATIC_CONFIG), String.class);
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONObject json = JSON.parseObject(jsonStr);
                    // With no env set, the parsed copy is returned without being cached, so every
                    // read goes back to storage until setEnv is called.
                    if (mEnv == -1) return json;
                    mStaticConfigJSON.putAll(json);
                } catch (Exception e) {
                }
            }
        }
        return mStaticConfigJSON;
    }

    /**
     * Same loading rules as initStaticConfigJson, for the A/B config.
     */
    private JSONObject initAbTestConfigJson(Context context) {
        if (null == mABTestConfigJSON) {
            mABTestConfigJSON = new JSONObject();
        }

        if (mABTestConfigJSON.size() < 1) {
            String jsonStr = mSharedPreferencesLoader.getValue(context, getConfigShareName(), String.valueOf(AB_TEST_CONFIG), String.class);
            {
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject json = JSON.parseObject(jsonStr);
                        if (mEnv == -1) return json;
                        mABTestConfigJSON.putAll(json);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return mABTestConfigJSON;
    }
    /**
     * Joins with commas for log entries: ("a","b") gives "a,b", and no arguments give "".
     */
    private static String convertToStr(String... params) {
        if (params.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < params.length; i++) {
            sb.append(params[i] + ",");
        }
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * Walks the path one key per level. Example: {"home":{"banner":[1]}} with ("home","banner")
     * checks "home", recurses with index 1, and returns "[1]". A key that is present with a null
     * value is logged and gives null.
     */
    private String getValue(JSONObject json, int index, String... key) {
        if (!json.containsKey(key[index])) {
            return null; //获取不到的配置项返回null
        }

        if (index == (key.length - 1)) {
            Object obj = json.get(key[index]);
            if (obj != null) {
                return String.valueOf(obj);
            }
            logger.eu("Config", "WDAppConfigAgentFindNull", "not found, keys", convertToStr(key));
            return null;
        } else {
            return getValue(json.getJSONObject(key[index]), index + 1, key);
        }
    }


    //Json 解析
    public final <T> T convertToObject(String json, Class<T> clazz) {
        // Parsing and serialising are left entirely to JsonUtils.
        return JsonUtils.fromJson(json, clazz);
    }

    public final <T> List<T> convertToArray(String json, Class<T> clazz) {
        return JsonUtils.fromJsonList(json, clazz);
    }
    public final String objectToJson(Object object) throws NullPointerException{
        return JsonUtils.toJson(object);
    }

    private static String getConfigProtocolVersion(Context context){
        // Returns a fixed "1.0"; the context is not read.
        return "1.0";
    }

    /**
     * Registered globally by init and called for network responses. The config endpoints' own
     * responses are skipped, so fetching config does not trigger another fetch. Any other response
     * carrying x-appconfver goes to the synchronized setMultiVersion.
     */
    static class ConfigResponseHeaderInterceptor implements ResponseHeaderInterceptor {

        @Override
        public void intercept(String requestUri, Map<String, String> headers) {
            logger.i("intercept url: " + requestUri);
            if (requestUri != null && requestUri.contains("/passport/get.configuration/1.0")) {
                return;
            }

            if (requestUri != null &&
                (requestUri.contains("appconf.static") || requestUri.contains("appconf.abtest"))) {
                return;
            }

            if (headers != null) {
                String header = headers.get("x-appconfver");
                if (!TextUtils.isEmpty(header)) {
                    ConfigCenter.getInstance().setMultiVersion(header);
                }
            }
        }
    }
}
