/*
 * Keeps two JSON config sets, static and A/B test, in step with a server and answers key-path
 * lookups against them. A global response-header interceptor, added once by init, hands version
 * headers from other API responses to setMultiVersion, which sends a full request (version "0")
 * when no version is known, or a delta request from the old version when the header is newer.
 * Responses are posted to a private handler thread, where onHandleConfigs merges deltas into the
 * stored copy, checks an MD5 of the sorted serialization, saves config and version to shared
 * preferences and notifies listeners. Reads go through getConfigParamsByDefault, which lazily
 * loads both sets and merges them, A/B test keys winning. Preference file names follow the env
 * from setEnv and are cached on first use, so setEnv must come before any storage access.
 */
package com.qualator.configcenter;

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
import com.jalnelix.android.lib.client.core.ResponseHeaderInterceptor;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.qualator.configcenter.util.JsonUtils;
import com.qualator.framework.annotation.Export;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton: every caller, including the header interceptor, shares the version
 * fields, the cached JSON and the handler thread.
 */
@Export
public class ConfigCenter {

    private static Logger logger = LoggerFactory.getLogger("ConfigCenter");
    /**
     * Guards only the one-time setup in init.
     */
    private static final Object Lock = new Object();

    //静态配置和abTest配置
    public static final int STATIC_CONFIG = 100;
    /**
     * Each code serves three roles: the handler message code, the header item type t, and (as the
     * string "100" or "101") the preference key for that set's config and version.
     */
    public static final int AB_TEST_CONFIG = 101;

    /**
     * Minimum gap in ms between a sent config request and the next accepted header; with a request
     * at 1000, a header at 1400 is dropped (400 ≤ 500) and one at 1501 is handled.
     */
    private static final int TIME_STEP = 500;

    /**
     * Set when a config request is sent, not when a header is read.
     */
    private long mLastMutiVersionUpdate = 0;

    /**
     * Preference file names, filled and cached on first lookup.
     */
    private String mConfigShareName;
    private String mVersionShareName;
    private Context mContext;

    /**
     * In-memory copies, filled from preferences on the first read and updated with putAll when a
     * verified response arrives.
     */
    private JSONObject mStaticConfigJSON;
    private JSONObject mABTestConfigJSON;

    private boolean inited = false;

    /**
     * -1 means unset; setEnv accepts only 1, 2 or 3. While unset, the init*ConfigJson loaders
     * return a fresh parse on every read instead of caching it.
     */
    private int mEnv = -1; //default value

    /**
     * Copy-on-write, so notify can iterate on the config thread while other threads register
     * listeners.
     */
    private CopyOnWriteArrayList<ConfigChangeListener> mConfigChangeListenerList = new CopyOnWriteArrayList<>();

    /**
     * -1 means no known version and makes the next header trigger a full request; updateConfig
     * sets Long.MAX_VALUE, which no header can exceed, though setMultiVersion still overwrites it
     * with the header value.
     */
    private volatile long mStaticVersion = -1;
    private volatile long mAbTestVersion = -1;

    /**
     * All response handling runs serially on this thread, so two responses never merge at the same
     * time.
     */
    private final HandlerThread sThread = new HandlerThread("ConfigCenterThread");
    private final Handler sHandler;
    private SharedPreferencesLoader mSharedPreferencesLoader;




    private static final class SingletonHolder {
        public static final ConfigCenter INSTANCE = new ConfigCenter();
    }

    public static ConfigCenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ConfigCenter() {
        sThread.start();
        // getLooper waits until the started thread has a looper, which is why start() must run
        // first.
        sHandler = new Handler(sThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case STATIC_CONFIG:
                    case AB_TEST_CONFIG:
                        // msg.obj is the raw response string posted by the request callbacks.
                        onHandleConfigs(msg.what, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        mSharedPreferencesLoader = new SharedPreferencesLoader();
    }

    /**
     * 手动初始化，注册响应头拦截器
     * @param context
     */
    @Deprecated
    public void init(Context context) {
        if (!inited) {
            synchronized (Lock) {
                if (!inited) {
                    // The application context lets the long-lived singleton keep a context that
                    // outlives any single screen.
                    mContext = context.getApplicationContext();
                    // initVersion reads preferences through mContext, so it must follow the
                    // assignment above.
                    initVersion();
                    // The inited flag ensures the interceptor is added once per process.
                    ThorManager.getInstance().getInterceptorManager().addGlobalResponseHeaderInterceptor(new ConfigResponseHeaderInterceptor());
                    inited = true;
                    logger.i("ConfigCenter init");
                }
            }
        }
    }

    @Deprecated
    public void setContext(Context context) {
        // No effect once init has run.
        if (!inited) {
            init(context);
        }
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * 读取本地保存的 version 信息
     */
    private void initVersion() {
        // 静态化部分version
        String staticVersion = mSharedPreferencesLoader.load(mContext ,getVersionShareName(), String.valueOf(STATIC_CONFIG), String.class);
        // A stored value that is not a decimal long makes parseLong throw out of init.
        if(!TextUtils.isEmpty(staticVersion)) {
            mStaticVersion = Long.parseLong(staticVersion);
        } else {
            mStaticVersion = -1;
        }

        // AbTest部分version
        String abtestCInginVersion = mSharedPreferencesLoader.load(mContext ,getVersionShareName(), String.valueOf(AB_TEST_CONFIG), String.class);
        // Same rule as the static version: empty or absent means -1.
        if(!TextUtils.isEmpty(abtestCInginVersion)) {
            mAbTestVersion = Long.parseLong(abtestCInginVersion);
        } else {
            mAbTestVersion = -1;
        }
    }

    /**
     * 处理接口返回header携带的版本信息，版本更新时请求新的config data
     * 获取多个version信息 {"t":100,"v":12},{"t":101,"v":33}
     * @param mutiVersionString
     */
    @Deprecated
    public synchronized void setMultiVersion(String mutiVersionString) {
        // Returns early with versions untouched when the header is empty or arrives within
        // TIME_STEP of the last request.
        if(TextUtils.isEmpty(mutiVersionString) || shouldGiveUpMultiVersion()) {
            return;
        }
        // Each parsed element carries type t and version v; types other than 100 and 101 are
        // skipped.
        List<HeadItem> list = convertToArray(mutiVersionString, HeadItem.class);
        try {
            for (HeadItem item : list) {
                if(STATIC_CONFIG == item.t) {
                    logger.i("mStaticVersion " + mStaticVersion + " new version " + item.v );
                    // With stored -1 and header 12 a full request is sent; stored 10 and header 12
                    // sends a delta request "10"; stored 12 and header 12 sends nothing.
                    if(mStaticVersion == -1) {
                        // 请求全量配置信息
                        requestStaticConfig("0");
                    } else {
                        if (item.v > mStaticVersion) {
                            long deltaVersion = mStaticVersion;
                            // 请求增量配置信息
                            requestStaticConfig(String.valueOf(deltaVersion));
                        }

                    }
                    // Taken from the header before any response arrives, so a lower header (8 over
                    // 12) lowers the version with no request; onFailure later restores the sent
                    // baseline so the next header retries.
                    mStaticVersion = item.v;
                } else if(AB_TEST_CONFIG == item.t){
                    logger.i("mAbTestVersion " + mAbTestVersion + " new version " + item.v );
                    if(mAbTestVersion == -1) {
                        // 请求全量配置信息
                        requestAbTestConfig("0");
                    } else {
                        if (item.v > mAbTestVersion) {
                            long deltaVersion = mAbTestVersion;
                            // 请求增量配置信息
                            requestAbTestConfig(String.valueOf(deltaVersion));

                        }
                    }
                    mAbTestVersion = item.v;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.eu("ConfigCenter","setMutiVersion_error" , "error: " ,e.getCause());
        }
    }

    /**
     *  频率控制，在合理的范围内接收version请求
     * @return
     */
    private boolean shouldGiveUpMultiVersion() {
        long now = System.currentTimeMillis();
        if(now - mLastMutiVersionUpdate <= TIME_STEP) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forces a full reload of both sets whatever versions are held.
     */
    public void updateConfig() {
        //请求静态的配置 version = 0, 重置mStaticVersion
        requestStaticConfig("0");
        // Set after the async request is sent; the response handler then replaces it with the
        // received version.
        mStaticVersion = Long.MAX_VALUE;

        //请求abTest的配置 version = 0, 重置mAbTestVersion
        requestAbTestConfig("0");
        mAbTestVersion = Long.MAX_VALUE;
    }



    /**
     * The version string is the baseline sent to the server: "0" asks for the whole set, any other
     * value for changes since that version.
     */
    private void requestStaticConfig(final String version) {
        logger.i("requestStaticConfig version" + version);
        Map<String, String> params = new HashMap<>();
        params.put("version", version);
        // Feeds the rate limit in shouldGiveUpMultiVersion.
        mLastMutiVersionUpdate = System.currentTimeMillis();
        // setCallbackOnUI(false) keeps callbacks off the UI thread; success then hops to the
        // config thread via sHandler.
        ThorBuilder.newThorBuilder().setScope("phenix").setName("appconf.static").setVersion("1.0").setRequest(params)
                .setCallbackOnUI(false).executeAsync(new ThorCallback<String>() {
            @Override
            public void onSuccess(ThorStatus status, String o) {
                handleSuccess(status, o);
            }

            public void handleSuccess(ThorStatus status, String json) {
                logger.i("request appconf.static onSuccess: " + json);
                // Message.obtain sets sHandler as target and STATIC_CONFIG as what, so
                // handleMessage routes it to onHandleConfigs.
                Message msg = Message.obtain(sHandler, STATIC_CONFIG);
                msg.obj = json;
                sHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(ThorException e) {
                logger.i("request appconf.static onFailure: " + e);
                e.printStackTrace();
                CrashReporter.report(mContext, e);
                // Restores the baseline that was sent, so a later newer header asks again; a
                // failed full request leaves 0, and the next header then sends "0" once more.
                mStaticVersion = Long.parseLong(version);
            }
        });
    }

    private void requestAbTestConfig(final String version) {
        logger.i("requestAbTestConfig version" + version);
        Map<String, String> params = new HashMap<>();
        params.put("version", String.valueOf(version));
        mLastMutiVersionUpdate = System.currentTimeMillis();
        ThorBuilder.newThorBuilder().setScope("phenix").setName("appconf.abtest").setVersion("1.0").setRequest(params)
                .setCallbackOnUI(false).executeAsync(new ThorCallback<String>() {
            @Override
            public void onSuccess(ThorStatus status, String o) {
                handleSuccess(status, o);
            }

            public void handleSuccess(ThorStatus status, String json) {
                logger.i("request appconf.abtest onSuccess: " + json);
                Message msg = Message.obtain(sHandler, AB_TEST_CONFIG);
                msg.obj = json;
                sHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(ThorException e) {
                logger.i("request appconf.abtest onFailure: " + e);
                e.printStackTrace();
                CrashReporter.report(mContext, e);
                mAbTestVersion = Long.parseLong(version);
            }
        });
    }

    /**
     * 注册配置变化监听
     * @param listener
     */
    public void setConfigChangeListener(ConfigChangeListener listener) {
        // Null and already-registered listeners (by equals) are ignored.
        if (listener != null && !mConfigChangeListenerList.contains(listener)) {
            mConfigChangeListenerList.add(listener);
        }
    }

    /**
     * Runs on the config thread. Response fields md5, delta, version, requestVersion and config
     * are optional; missing ones keep null, false, 0, 0 and null.
     */
    private void onHandleConfigs(int type, String json) {
        logger.i("onHandleConfigs " + type + "thread: " + Thread.currentThread().getId());
        String md5 = null;
        boolean delta = false;
        long version = 0;
        long requestVersion = 0;
        JSONObject config = null;
        try {
            // Any parse or processing failure below ends in the catch, which resets this type's
            // version to requestVersion.
            JSONObject jsonData = JSON.parseObject(json);
            if (jsonData.containsKey("md5"))
                md5 = jsonData.getString("md5");
            if (jsonData.containsKey("delta"))
                delta = jsonData.getBoolean("delta");
            if (jsonData.containsKey("version"))
                version = jsonData.getLong("version");
            if (jsonData.containsKey("requestVersion"))
                requestVersion = jsonData.getLong("requestVersion");
            if (jsonData.containsKey("config"))
                config = jsonData.getJSONObject("config");

            // 解析结果，如果是delta配置文件，需要融合
            if (delta) {
                // A delta response is merged into the stored full set, and the merged result is
                // what gets hashed, saved and reported.
                String configLocal = mSharedPreferencesLoader.load(mContext ,getConfigShareName(), String.valueOf(type), String.class);
                if (!TextUtils.isEmpty(configLocal)) {
                    config = combineJson(JSON.parseObject(configLocal), config);
                } else {
                    // With nothing stored a delta can't be applied, so the response is dropped: no
                    // save, no version change, no new request.
                    config = null;
                }
            }

            // 更新配置信息
            if (config != null) {
                // SortField fixes key order so the same content always yields the same string and
                // digest; this string is also what gets saved.
                String jsonConfigToString = JSON.toJSONString(config, SerializerFeature.SortField, SerializerFeature.WriteNullListAsEmpty,
                        SerializerFeature.WriteNullStringAsEmpty);
                logger.i("jsonConfigToString " + jsonConfigToString);
                MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                md5Digest.update(jsonConfigToString.getBytes("UTF-8"));
                // Signum 1 makes the digest a positive number and %032x pads it to 32 lowercase
                // hex digits, keeping leading zeros.
                String md5Value = String.format("%032x", new BigInteger( 1, md5Digest.digest()));
                if (type == STATIC_CONFIG) {
                    // The response must carry md5 and it must equal the digest of the (possibly
                    // merged) config.
                    if(!TextUtils.isEmpty(md5) && md5.equals(md5Value)) {
                        synchronized (this) {
                            if (mStaticConfigJSON != null) {
                                // Only an already created memory copy is updated; putAll replaces
                                // top-level keys but keeps keys the new config lacks, while the
                                // saved string is the new config alone.
                                mStaticConfigJSON.putAll(config);
                            }

                            // Same monitor as getConfigParamsByDefault, so a lookup never runs
                            // between the memory update and the save.
                            mSharedPreferencesLoader.save(mContext ,getConfigShareName(), String.valueOf(STATIC_CONFIG), jsonConfigToString);
                        }
                        mStaticVersion = version;
                        // Listeners get this type's whole config, the merged set for a delta, on
                        // the config thread.
                        notifyNewConfigDataChanged(config);
                    } else {
                        // 判断不想等时，如果不是全量协议，则重新请求全量；如果是全量协议，则认为是服务器端返回结果md5计算有问题
                        if (requestVersion != 0) {
                            // A non-zero requestVersion marks a delta answer, so a mismatch asks
                            // for the full set; a full answer with a mismatch sets the version to
                            // 0 so a later header requests again.
                            logger.wu("ConfigCenter", "error_onHandleConfigs_static_md5", "md5.equals(md5Value)", "false", " md5 ", md5, " md5Value ", md5Value);
                            requestStaticConfig("0"); // 请求服务端，进行全量更新
                        } else {
                            // requestVersion is 0 here.
                            mStaticVersion = requestVersion;
                        }
                    }
                }
                else {
                    if(!TextUtils.isEmpty(md5) && md5.equals(md5Value)){
                        synchronized (this) {
                            if (mABTestConfigJSON != null) {
                                mABTestConfigJSON.putAll(config);
                            }
                            mSharedPreferencesLoader.save(mContext ,getConfigShareName(), String.valueOf(AB_TEST_CONFIG), jsonConfigToString);
                        }
                        mAbTestVersion = version;
                        notifyNewConfigDataChanged(config);
                    } else {
                        // 判断不想等时，如果不是全量协议，则重新请求全量；如果是全量协议，则认为是服务器端返回结果md5计算有问题
                        if (requestVersion != 0) {
                            logger.wu("ConfigCenter", "error_onHandleConfigs_abTest_md5", "md5.equals(md5Value)", "false", " md5 ", md5, " md5Value ", md5Value);
                            requestAbTestConfig("0"); // 请求服务端，进行全量更新
                        } else {
                            mAbTestVersion = requestVersion;
                        }
                    }
                }
                // Runs for every non-null config, mismatch branches included, so the saved version
                // is the response's version even when the in-memory version was set to 0.
                mSharedPreferencesLoader.save(mContext ,getVersionShareName(), String.valueOf(type), String.valueOf(version));
            }
        } catch (Exception e) {
            // requestVersion is 0 when parsing failed before it was read; an exception thrown by a
            // listener also lands here and skips the rest.
            if(type == STATIC_CONFIG) {
                mStaticVersion = requestVersion;
            } else {
                mAbTestVersion = requestVersion;
            }
            e.printStackTrace();
            logger.eu("ConfigCenter","onHandleConfigs_error" , "error: " , e.getMessage() , "stackTrace" , getAllStackInformation(e));
        }
    }

    /**
     * 配置变化之后进行回调，包含AbTest和静态配置
     *
     * @param configs
     */
    private void notifyNewConfigDataChanged(Map<String, ?> configs) {
        // Listeners are called in registration order on the calling (config) thread.
        if (!mConfigChangeListenerList.isEmpty()) {
            for (ConfigChangeListener listener : mConfigChangeListenerList) {
                listener.onConfigChanged(configs);
            }
        }
    }

    /**
     * Merges newConfig into configLocal in place and returns it. New keys are added, differing
     * values are replaced, nested objects on both sides are merged recursively, null new values
     * change nothing and keys absent from newConfig stay; local {"a":{"x":1,"y":2},"b":1} with new
     * {"a":{"x":3},"c":null} gives {"a":{"x":3,"y":2},"b":1}.
     */
    private JSONObject combineJson(JSONObject configLocal, JSONObject newConfig) {
        logger.d(" configLocal " + configLocal.toString() + "\n newConfig "+ newConfig.toString());
        for (String key : newConfig.keySet()) {
            if (!configLocal.containsKey(key)) {
                Object newItem = newConfig.get(key);
                if (newItem != null) {
                    configLocal.put(key, newItem);
                }
            } else if (!configLocal.get(key).equals(newConfig.get(key))) {
                if ((newConfig.get(key) instanceof JSONObject) && (configLocal.get(key) instanceof JSONObject)) {
                    combineJson(configLocal.getJSONObject(key), newConfig.getJSONObject(key));
                } else {
                    Object newItem = newConfig.get(key);
                    if (newItem != null) {
                        configLocal.put(key, newItem);
                    }
                }
            }
        }
        return configLocal;
    }

    /**
     * True for env unset (-1) or 3, false for 1 and 2.
     */
    boolean shouldEncrypt() {
        boolean should = true;
        try {
            should = (mEnv == -1 || mEnv == 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return should;
    }

    /**
     * Same as getConfigNameByThorEnvImpl, with "wd_config_center" when that returns empty.
     */
    private String getConfigNameByThorEnv() {
        String cname = getConfigNameByThorEnvImpl();
        if (TextUtils.isEmpty(cname)) {
            cname = "wd_config_center";
        }

        return cname;
    }

    /**
     * @param thorEnv
     */
    public void setEnv(int thorEnv) {
        // Other values leave mEnv unchanged, so setEnv(0) keeps -1.
        if (1 == thorEnv
                || 2 == thorEnv
                || 3 == thorEnv
                ) {

            mEnv = thorEnv;
        }
    }

    /**
     * 1 maps to the daily name, 2 to the pre name, 3 and every other value (unset included) to the
     * base name; unset also logs an error.
     */
    private String getConfigNameByThorEnvImpl() {
        String config_name;
        if (mEnv == -1) {
            logger.e("Not set env when read config ");
        }

        switch (mEnv) {
            case 1:
                config_name = "daily_wd_config_center";
                break;
            case 2:
                config_name = "pre_wd_config_center";
                break;
            case 3:
                config_name = "wd_config_center";
                break;
            default:
                config_name = "wd_config_center";
                break;
        }

        return config_name;
    }

    /**
     * The env name is never empty, so the first call always caches; env 2 gives
     * "pre_wd_config_center_new_config", kept even if setEnv later changes env.
     */
    private String getConfigShareName() {
        String share_name;
        if (TextUtils.isEmpty(mConfigShareName)) {
            String cname = getConfigNameByThorEnvImpl();
            if (TextUtils.isEmpty(cname)) {
                cname = "wd_config_center";
                share_name = cname + "_new_config";
            } else {
                share_name = cname + "_new_config";
                mConfigShareName = share_name;
            }

            logger.i("ConfigCenter getConfigShareName name " + share_name);
        } else {
            share_name = mConfigShareName;
        }

        return share_name;
    }

    /**
     * Same caching as getConfigShareName with suffix "_new_version", e.g.
     * "wd_config_center_new_version" for env 3.
     */
    private String getVersionShareName() {
        String share_name;
        if (TextUtils.isEmpty(mVersionShareName)) {
            String cname = getConfigNameByThorEnvImpl();
            if (TextUtils.isEmpty(cname)) {
                cname = "wd_config_center";
                share_name = cname + "_new_version";
            } else {
                share_name = cname + "_new_version";
                mVersionShareName = share_name;
            }
        } else {
            share_name = mVersionShareName;
        }

        return share_name;
    }

    /**
     * 获取静态配置json
     * @param mContext
     * @return Json -> String
     */
    public String getAllStaticConfigInString(Context mContext) {
        // Reads preferences directly, bypassing the in-memory copy; the parameter shadows the
        // field and only reaches the loader.
        String result = mSharedPreferencesLoader.load(mContext ,getConfigShareName(), String.valueOf(STATIC_CONFIG), String.class);
        return result;
    }

    /**
     * 获取abTest配置json
     * @param mContext
     * @return Json -> String
     */
    public String getAllAbTestConfigInString(Context mContext) {
        String result = mSharedPreferencesLoader.load(mContext ,getConfigShareName(), String.valueOf(AB_TEST_CONFIG), String.class);
        return result;
    }

    /**
     * Parse failures are swallowed and yield null.
     */
    public JSONObject getAllStaticConfig(Context mContext) {
        JSONObject result = null;
        try {
            result = JSON.parseObject(getAllStaticConfigInString(mContext));
        } catch (Exception e) {
        }
        return result;
    }

    public JSONObject getAllAbTestConfig(Context mContext) {
        JSONObject result = null;
        try {
            result = JSON.parseObject(getAllAbTestConfigInString(mContext));
        } catch (Exception e) {
        }

        return result;
    }

    public String getConfigParams(Context mContext, String... key) {
        return getConfigParamsByDefault(mContext, "", key);
    }

    /**
     * defaultStr appears only in log entries; a missing key, empty config or lookup error returns
     * null. Returns null at once when key or context is null.
     */
    public synchronized String getConfigParamsByDefault(Context mContext, String defaultStr, String... key) {
        if (key == null || mContext == null) {
            return null;
        }
        String result = null;
        // Replaces the singleton's context with the caller's, which later response handling and
        // saves use.
        this.mContext = mContext;
        JSONObject mergeConfigJsonSuccess = new JSONObject();
        JSONObject resultBodyLoad = initStaticConfigJson(mContext);
        JSONObject resultBodyLoadAb = initAbTestConfigJson(mContext);
        // A/B test keys are applied last, so static {"k":1} with A/B {"k":2} returns "2" for key
        // k.
        mergeConfigJsonSuccess.putAll(resultBodyLoad);
        mergeConfigJsonSuccess.putAll(resultBodyLoadAb);

        // The merged object is never null; empty means neither set has loaded.
        if (mergeConfigJsonSuccess == null || mergeConfigJsonSuccess.isEmpty()) {
            logger.eu("Config", "WDAppConfigAgentHasNoConfig", "not found, keys", convertToStr(key), "defaultValue", defaultStr);
        }
        else {
            // With no keys the whole merged JSON is returned as a string.
            if (key.length == 0) {
                result = mergeConfigJsonSuccess.toJSONString();
            } else {
                try {
                    String searchString = null;
                    if(!mergeConfigJsonSuccess.isEmpty()) {
                        // Walks the keys as a path: keys ("a","b") over {"a":{"b":5}} return "5".
                        searchString = getValue(mergeConfigJsonSuccess, 0, key);
                    }
                    if (searchString != null) {
                        result = searchString;
                    } else {
                        logger.eu("ConfigCenter", "WDAppConfigAgentGetConfigIsNull", "not found, keys", convertToStr(key), "defaultValue", defaultStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //程序异常
                    logger.eu("ConfigCenter", "getConfigParamsByDefault_error", "failed to get config key", convertToStr(key), "defaultValue", defaultStr);
                }
            }
        }

        return result;
    }

    public long getAbTestVersion() {
        return mAbTestVersion;
    }

    public long getStaticVersion() {
        return mStaticVersion;
    }


    /**
     * Loads from preferences only while the memory copy is empty; parse errors leave it empty and
     * the empty object is returned.
     */
    private  JSONObject initStaticConfigJson(Context mContext) {
        if(null == mStaticConfigJSON) {
            mStaticConfigJSON = new JSONObject();
        }
        if (mStaticConfigJSON.size() < 1) {
            String result = mSharedPreferencesLoader.load(mContext ,getConfigShareName(), String.valueOf(STATIC_CONFIG), String.class);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject resultBodyLoaded = JSON.parseObject(result);
                    // With env unset the parsed object is returned without caching, so each lookup
                    // reparses and the memory copy stays empty.
                    if (mEnv == -1)
                        return resultBodyLoaded;
                    mStaticConfigJSON.putAll(resultBodyLoaded);
                } catch (Exception e) {
                    //异常情况可能是脏数据，忽略
                }
            }
        }
        return mStaticConfigJSON;
    }


    private JSONObject initAbTestConfigJson(Context mContext) {
        if(null == mABTestConfigJSON) {
            mABTestConfigJSON = new JSONObject();
        }

        if (mABTestConfigJSON.size() < 1) {
            String result = mSharedPreferencesLoader.load(mContext ,getConfigShareName(), String.valueOf(AB_TEST_CONFIG), String.class);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject resultBodyLoaded = JSON.parseObject(result);
                    if (mEnv == -1)
                        return resultBodyLoaded;
                    mABTestConfigJSON.putAll(resultBodyLoaded);
                } catch (Exception e) {
                    //异常情况可能是脏数据，忽略
                }
            }
        }
        return mABTestConfigJSON;
    }

    /**
     * Joins keys with commas: ("a","b") gives "a,b", no keys give "".
     */
    private static String convertToStr(String... keys) {
        String result = "";
        if (keys.length == 0) {
            return result;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            sb.append(keys[i] + ",");
        }
        // Drops the trailing comma added by the loop.
        result = sb.toString().substring(0, sb.length() - 1);
        return result;
    }

    /**
     * Resolves keys[keyIndex..] recursively; a missing key or a null final value logs and returns
     * null, any other final value is turned into a string with String.valueOf.
     */
    private String getValue(JSONObject config, int keyIndex, String... keys) {
        String result = null;
        if (!config.containsKey(keys[keyIndex])) {
            logger.wu("Config", "WDAppConfigAgentNotContainsKey", "not containsKey", "[" + keys[keyIndex] + "]",  "keys", convertToStr(keys));
            return null;
        }

        if (keyIndex == (keys.length - 1)) {
            Object obj = config.get(keys[keyIndex]);
            if (obj != null) {
                result = String.valueOf(obj);
            }
            else {
                logger.eu("Config", "WDAppConfigAgentFindNull", "not found, keys", convertToStr(keys));
                return null;
            }
        } else {
            // Any exception from descending into a value that isn't an object reaches the catch in
            // getConfigParamsByDefault.
            JSONObject subConfig = config.getJSONObject(keys[keyIndex]);
            result = getValue(subConfig, keyIndex + 1, keys);
        }

        return result;
    }

    // 读取响应头中的配置版本信息
    static class ConfigResponseHeaderInterceptor implements ResponseHeaderInterceptor {

        /**
         * Ignores the passport configuration URL and the config center's own requests so its
         * responses don't feed setMultiVersion again; a null URL is not skipped. Non-empty
         * "x-appconfver" header values are passed on.
         */
        @Override
        public void intercept(String apiUrl, Map<String, String> headerMap) {
            logger.i("intercept url: " + apiUrl);
            if(apiUrl != null && apiUrl.contains("/passport/get.configuration/1.0")) {
                return;
            }

            if(apiUrl != null && (apiUrl.contains("appconf.static") || apiUrl.contains("appconf.abtest"))) {
                //不响应自己发出的请求
                return;
            }


            if (headerMap != null) {
                String mutiVersionValue = headerMap.get("x-appconfver");
                if(!TextUtils.isEmpty(mutiVersionValue)) {
                    ConfigCenter.getInstance().setMultiVersion(mutiVersionValue);
                }

            }

        }
    }


    /**
     * Returns "1.0" whatever the context.
     */
    private static String getConfigProtocolVersion(Context context) {
        String defaultV = "1.0";
        return defaultV;
    }


    /**
     * Called on the config thread with the whole config of the type that changed.
     */
    public interface ConfigChangeListener {
        void onConfigChanged(Map<String, ?> configs);
    }


    /**
     * Thin wrappers over JsonUtils; convertToArray parses the version header.
     */
    public final <T> T convertToObject(String content, Class<T> cls) {
        return JsonUtils.fromJson(content, cls);
    }


    public final <T> List<T> convertToArray(String content, Class<T> cls) {
        return JsonUtils.fromJsonList(content, cls);
    }

    public final String objectToJson(Object obj) throws NullPointerException{
        return JsonUtils.toJson(obj);
    }

    /**
     * Prints the trace and then walks the cause chain, printing each cause's trace after it; any
     * failure returns a fixed placeholder.
     */
    private String getAllStackInformation(Throwable crash) {
        String result = null;
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            crash.printStackTrace(printWriter);
            Throwable cause = crash.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            result = writer.toString();
            // The check counts default-charset bytes but the cut counts characters.
            if (result.getBytes().length > 972800) {
                result = result.substring(0, 972799);
            }
        } catch (Throwable e) {
            logger.eu("getAllStackInformation", "class CrashLog.java - method getAllStackInformation(Throwable) catch error ", e.getMessage());
            result = "unknown: get stack information error";
        }
        return result;
    }

}
