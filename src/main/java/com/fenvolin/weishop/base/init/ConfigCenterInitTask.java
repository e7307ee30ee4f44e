/*
 * Initialises the config center at application start and on activation, and pushes remote settings
 * into image, upload and preference state. execute compares the version code saved in preferences
 * with the installed one. After an upgrade or a first run it registers a change listener, requests
 * fresh config and saves the new version. Otherwise, on the first init in the process, it
 * registers the listener and applies cached config if any exists. applyRemoteConfig runs from that
 * cached path and from the listener, which also broadcasts a config-changed intent.
 */
package com.fenvolin.weishop.base.init;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.android.lib.wdutils.WDLocalBroadcastUitl;
import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.storage.StorageManager;
import com.fenvolin.net.upload.UploadConfig;
import com.fenvolin.weishop.configcenter.ConfigCenter;
import com.fenvolin.weishop.image.api.IImageService;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.TaskDependence;
import com.qualator.framework.init.InitTask;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.Map;

@TaskDependence(bundles = "com.fenvolin.weishop.network")
public class ConfigCenterInitTask extends InitTask {
    private static Logger logger = LoggerFactory.getLogger("ConfigCenterInitTask");

    @Override
    protected int taskRuntime() {
        // Bitmask of both runtimes, so the task is scheduled on application start and on
        // activation.
        return TaskRuntime.application.getValue() | TaskRuntime.active.getValue();
    }

    @Override
    protected boolean forceExecute(TaskRuntime tr) {
        // Returns true only for the active runtime; application runs report false.
        if (tr == TaskRuntime.active) {
            return true;
        }
        return false;
    }

    @Override
    protected void execute(TaskRuntime tr) {
        // The saved code defaults to 0, so a fresh install with versionCode 120 takes the upgrade
        // branch (0 < 120); a failed version lookup also returns 0, and 0 < 0 skips that branch.
        int lastVersion = getSavedVersionCode();
        int currentVersion = getAppVersionCode(Framework.appContext());
        logger.i("currentVersionCode= " + currentVersion + " preVersionCode= " + lastVersion);
        // isInited is read before init() so the else branch can tell whether this call performed
        // the first initialisation in the process.
        boolean isInited = ConfigCenter.getInstance().isInited();
        ConfigCenter.getInstance().init(Framework.appContext());
        if(lastVersion < currentVersion) {
            ConfigCenter.getInstance().setConfigChangeListener(new ConfigChangeListener());
            // applyRemoteConfig is not called on this path; only the listener registered above
            // calls it.
            ConfigCenter.getInstance().updateConfig();
            saveCurrentVersionCode(currentVersion);
            logger.i("preVersionCode < currentVersionCode");
        } else {
            if(!isInited) {
                logger.i("ConfigCenterInitTask isInited");
                ConfigCenter.getInstance().setConfigChangeListener(new ConfigChangeListener());
                JSONObject staticConfig = ConfigCenter.getInstance().getAllStaticConfig(Framework.appContext());
                JSONObject abTestConfig = ConfigCenter.getInstance().getAllAbTestConfig(Framework.appContext());
                // Cached config is applied only when the static or the A/B test set is non-empty;
                // when both are empty or null, nothing is applied here.
                if((staticConfig != null && !staticConfig.isEmpty()) || (abTestConfig != null && !abTestConfig.isEmpty())) {
                    logger.i("//有配置信息，直接初始化");
                    applyRemoteConfig();
                }
            }
        }
    }

    private static class ConfigChangeListener implements ConfigCenter.ConfigChangeListener {

        @Override
        public void onConfigChanged(Map<String, ?> configs) {
            applyRemoteConfig();
            sendAppConfigChangedBroadcast();
        }

        private void sendAppConfigChangedBroadcast() {
            // send broadcast
            Intent intent = new Intent("qualator.intent.action.APP_CONFIG_CHANGED");
            WDLocalBroadcastUitl.sendBroadcast(Framework.appContext(), intent);
        }
    }

    /**
     * Reads each setting with AppConfigAgent and passes it on in a fixed order. Because there is
     * one catch, the first failure, such as Integer.parseInt on a non-numeric value or a missing
     * image service, skips every later setting, but it never propagates to the caller.
     */
    private static void applyRemoteConfig() {
        try {
            String guid = AppConfigAgent.getConfigParams(Framework.appContext(),"guid","value");
            if (!TextUtils.isEmpty(guid)) {
                logger.d("guid = " + guid);
            }
            // The GUID broadcast is sent even when the value is empty, carrying that value as the
            // extra.
            Intent intent = new Intent("qualator.intent.action.GUID_CHANGED");
            intent.putExtra("guid", guid);
            WDLocalBroadcastUitl.sendBroadcast(Framework.appContext(), intent);

            // 读取图片压缩宽度
            String image_w = AppConfigAgent.getConfigParams(Framework.appContext(), "pic", "pic_upload_precision", "w_android");
            if (!TextUtils.isEmpty(image_w)) {
                int maxWidth = Integer.parseInt(image_w);
                IImageService service=(IImageService) Framework.service("image_service");
                service.setUploadImageMaxWidth(maxWidth);
            }
            logger.e("w_android " + image_w);
            Log.e("ConfigCenterInitTask", "w_android " + image_w);

            // 读取图片压缩质量
            String image_q = AppConfigAgent.getConfigParams(Framework.appContext(),"pic", "pic_upload_precision", "precision_android");
            if (!TextUtils.isEmpty(image_q)) {
                int quality = Integer.parseInt(image_q);
                IImageService service=(IImageService) Framework.service("image_service");
                service.setUploadImageQuality(quality);
            }
            logger.e("precision_android " + image_q);

            // 读取图片上传分片地址
            String imgUploadUrl = AppConfigAgent.getConfigParams(Framework.appContext(),"pic", "pic_upload_split");
            if (!TextUtils.isEmpty(imgUploadUrl)) {
                // One configured URL serves both image and audio split uploads.
                UploadConfig.IMG_UPLOAD_URL = imgUploadUrl;
                UploadConfig.AUDIO_UPLOAD_URL = imgUploadUrl;
            }
            logger.e("pic_upload_split " + imgUploadUrl);

            // 读取GIF图片上传地址
            String gifUploadUrl = AppConfigAgent.getConfigParams(Framework.appContext(),"pic", "pic_gif_upload");
            if (!TextUtils.isEmpty(gifUploadUrl)) {
                UploadConfig.IMG_GIF_UPLOAD_URL = gifUploadUrl;
            }
            logger.e("pic_gif_upload " + gifUploadUrl);

            // 读取上传WebP图片类型
            String webpUploadTypeValue = AppConfigAgent.getConfigParams(Framework.appContext(),"pic", "use_webp_upload_type");
            if (!TextUtils.isEmpty(webpUploadTypeValue)) {
                int webpUploadType = Integer.parseInt(webpUploadTypeValue);
                IImageService service=(IImageService) Framework.service("image_service");
                service.setImageUploadType(webpUploadType);
            }
            logger.e("use_webp_upload_type " + webpUploadTypeValue);

            // 读取下载WebP图片类型
            String webpDownloadTypeValue = AppConfigAgent.getConfigParams(Framework.appContext(),"pic", "use_webp_download_type");
            if (!TextUtils.isEmpty(webpDownloadTypeValue)) {
                int webpDownloadType = Integer.parseInt(webpDownloadTypeValue);
                IImageService service=(IImageService) Framework.service("image_service");
                service.setImageDownloadType(webpDownloadType);
            }
            logger.e("use_webp_download_type " + webpDownloadTypeValue);

            // 读取WebP图片服务器地址
            String webpServerHosts = AppConfigAgent.getConfigParams(Framework.appContext(),"pic", "use_webp_domain_list");
            if (!TextUtils.isEmpty(webpServerHosts)) {
                IImageService service=(IImageService) Framework.service("image_service");
                service.setImageServerHosts(webpServerHosts);
            }

            // 读取zeus_start_rate配置并保存
            String strStartFps = AppConfigAgent.getConfigParams(Framework.appContext(), "zeus_start_rate", "value");
            if (!TextUtils.isEmpty(strStartFps)) {
                // The rate is stored as the raw string; nothing here parses it.
                WDPreferenceUtils.saveString(Framework.appContext(), "sp_key_zeus_start_rate", strStartFps);
            }
        } catch (Throwable e) {
            logger.d(e);
        }
    }

    /**
     * 保存当前版本号
     */
    private void saveCurrentVersionCode(int currentVersionCode) {
        // commit() writes synchronously, so the new code is stored before execute continues.
        getPrefs().edit().putInt("sp_app_current_version", currentVersionCode).commit();
    }

    /**
     * 获取本地保存的版本号;
     */
    private int getSavedVersionCode() {
        return getPrefs().getInt("sp_app_current_version", 0);
    }

    private SharedPreferences getPrefs() {
        return StorageManager.getInstance().getSharedPreferences(
                Framework.appContext(), "weishop_config", Context.MODE_PRIVATE, true);
    }

    /**
     * 获取当前版本号
     */
    public static int getAppVersionCode( Context context)
    {
        // Returns 0 for a null context or any lookup failure, which execute then treats as an
        // unchanged version.
        if (context == null)
            return 0;

        int versioncode = 0;
        String pkgName = context.getPackageName();
        PackageManager pMgr = context.getPackageManager();

        try {
            PackageInfo pinfo = PrivacyProxyCall.Proxy.getPackageInfo(pMgr, pkgName, 0);

            versioncode = pinfo.versionCode;

        } catch (Exception e) {

            logger.e("obtain app version error", e);
        }

        return versioncode;
    }

    @Override
    protected long getMinInterval() {
        // 1000*60*60*12 = 43200000 ms, which is 12 hours and fits in an int.
        return 1000 * 60 * 60 * 12;
    }
}
