/*
 * Refreshes online app configuration through AppConfigAgent and applies the result once the update
 * listener fires. The task is scheduled at application start, activation and page switches, with a
 * twelve-hour minimum interval and forced execution on activation. The callback unwraps and saves
 * the guid and broadcasts it locally. It then pushes image upload and download settings to the
 * image service, overrides the static upload URLs in UploadConfig and stores a rate value in
 * preferences.
 */
package com.fenvolin.weishop.base.init;

import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.android.lib.wdutils.WDLocalBroadcastUitl;
import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.appconfig.AppConfigUpdateListener;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.net.upload.UploadConfig;
import com.fenvolin.weishop.base.util.WDBusinessUtils;
import com.fenvolin.weishop.image.api.IImageService;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.TaskDependence;
import com.qualator.framework.init.InitTask;

import org.json.JSONObject;

@TaskDependence(bundles = "com.fenvolin.weishop.network")
public class GetAppConfigTask extends InitTask {

    private static Logger logger = LoggerFactory.getLogger("GetAppConfigTask");

    @Override
    protected int taskRuntime() {
        // The runtime flag values are OR-ed into one mask, so the task is registered for all three
        // runtimes.
        return TaskRuntime.application.getValue() | TaskRuntime.active.getValue() | TaskRuntime.page_switch.getValue();
    }

    @Override
    protected boolean forceExecute(TaskRuntime runtime) {
        // Returns true only for the active runtime; application start and page switches return
        // false.
        return runtime == TaskRuntime.active;
    }

    @Override
    protected long getMinInterval() {
        // 43200000 ms is 12 × 60 × 60 × 1000, which is twelve hours.
        return 43200000;
    }

    @Override
    protected void execute(TaskRuntime runtime) {
        // Each run passes a new listener, and the config values are applied only when
        // AppConfigAgent calls it back.
        AppConfigAgent.updateOnlineConfig(Framework.appContext(), new OnlineConfigCallback(), true);
    }

    /**
     * The listener is static, so it holds no reference to the task and uses only the static logger
     * and framework lookups.
     */
    private static class OnlineConfigCallback implements AppConfigUpdateListener {

        @Override
        public void onConfigUpdated(JSONObject result) {
            applyOnlineConfig(result);
        }

        public void applyOnlineConfig(JSONObject result){
            try {
                // The guid value may arrive as plain text or as JSON text with a "value" field.
                // Any string containing "value" is parsed as JSON and replaced by that field.
                String guid = AppConfigAgent.getConfigParams(Framework.appContext(), "guid");
                if(!TextUtils.isEmpty(guid)){
                    if(guid.indexOf("value") >= 0){
                        JSONObject rs = new JSONObject(guid);
                        guid = rs.getString("value");

                    }
                    // The guid is saved only when the unwrapped value is non-empty and no longer
                    // contains "value".
                    if(!TextUtils.isEmpty(guid) && guid.indexOf("value") < 0) {
                        logger.d("guid = " + guid);
                        WDBusinessUtils.saveGuid(guid);
                    }
                }
                // The broadcast goes out whenever no exception was thrown, even if guid is empty
                // or null, and it carries whatever guid holds at that point.
                Intent intent = new Intent("qualator.intent.action.GUID_CHANGED");
                intent.putExtra("guid", guid);
                WDLocalBroadcastUitl.sendBroadcast(Framework.appContext(), intent);

                //初始化图片上传配置
                String pic_width = AppConfigAgent.getConfigParams(Framework.appContext(), "pic", "pic_upload_precision", "w_android");
                if(!TextUtils.isEmpty(pic_width)){
                    // A non-numeric value makes parseInt throw here, so control jumps to the catch
                    // and every later setting is skipped.
                    int maxWidth = Integer.parseInt(pic_width);
                    //保存修改的值
                    ((IImageService) Framework.service("image_service")).setUploadImageMaxWidth(maxWidth);
                }
                String pic_quality = AppConfigAgent.getConfigParams(Framework.appContext(), "pic", "pic_upload_precision", "precision_android");
                if(!TextUtils.isEmpty(pic_quality)){
                    int quality = Integer.parseInt(pic_quality);
                    //保存修改的值
                    ((IImageService) Framework.service("image_service")).setUploadImageQuality(quality);
                }

                String url = AppConfigAgent.getConfigParams(Framework.appContext(), "pic", "pic_upload_split");
                if(!TextUtils.isEmpty(url)){
                    // The single split URL replaces both the image and the audio upload endpoints.
                    UploadConfig.IMG_UPLOAD_URL = url ;
                    UploadConfig.AUDIO_UPLOAD_URL = url;
                }


                String gif_url = AppConfigAgent.getConfigParams(Framework.appContext(), "pic", "pic_gif_upload");
                if(!TextUtils.isEmpty(gif_url)){
                    UploadConfig.IMG_GIF_UPLOAD_URL = gif_url ;
                }

                String webp_upload = AppConfigAgent.getConfigParams(Framework.appContext(), "pic", "use_webp_upload_type");
                if(!TextUtils.isEmpty(webp_upload)){
                    int type = Integer.parseInt(webp_upload);
                    //保存修改的值
                    ((IImageService) Framework.service("image_service")).setImageUploadType(type);
                }
                String webp_download = AppConfigAgent.getConfigParams(Framework.appContext(), "pic", "use_webp_download_type");
                if(!TextUtils.isEmpty(webp_download)){
                    int type = Integer.parseInt(webp_download);
                    //保存修改的值
                    ((IImageService) Framework.service("image_service")).setImageDownloadType(type);
                }
                String webp_domainlist = AppConfigAgent.getConfigParams(Framework.appContext(), "pic", "use_webp_domain_list");
                if(!TextUtils.isEmpty(webp_domainlist)){
                    //保存修改的值
                    ((IImageService) Framework.service("image_service")).setImageServerHosts(webp_domainlist);

                }

                // The value is stored as the raw string without any numeric check.
                String zeus_start_rate = AppConfigAgent.getConfigParams(Framework.appContext(), "zeus_start_rate", "value");
                if(!TextUtils.isEmpty(zeus_start_rate)){
                    WDPreferenceUtils.saveString(Framework.appContext(), "sp_key_zeus_start_rate", zeus_start_rate);

                }

            } catch (Exception e) {
                // Settings applied before the failure stay in effect, and later ones are not
                // applied.
                logger.d(e);
            }

        }
    }
 }
