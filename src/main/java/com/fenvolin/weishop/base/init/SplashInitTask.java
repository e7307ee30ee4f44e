/*
 * Fetches splash-screen settings with an asynchronous network request and stores them in
 * preferences, plus an image file in app storage. The init framework runs execute after the
 * network init task; on success saveSplashInfo parses the JSON, stores the id and the start and
 * end times, and, when the image URL is non-empty and the period check passes, calls
 * downloadSplashImage. When the JPEG finishes loading, the URL is recorded, the file is copied to
 * a path built from that URL's hash, and the stand time, jump URL and show count are stored.
 * isSplashImageCached and getSplashImagePath both derive the path from the last stored URL.
 */
package com.fenvolin.weishop.base.init;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.fenvolin.android.lib.wdutils.WDFileUtils;
import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.base.util.WDBusinessUtils;
import com.fenvolin.weishop.image.api.IImageService;
import com.fenvolin.weishop.network.ApiExecManager;
import com.fenvolin.weishop.network.Callback;
import com.fenvolin.weishop.network.api.IRequestError;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.TaskDependence;
import com.qualator.framework.init.InitTask;
import com.qualator.lib.imagehunter.ImageType;
import com.qualator.lib.imagehunter.impl.FileTarget;

import java.io.File;

import org.json.JSONObject;

/**
 * The dependence makes the framework run this task only after the network init task, because
 * execute needs ApiExecManager ready.
 */
@TaskDependence(tasks = {"com.fenvolin.weishop.network.init.NetworkInitTask"})
public class SplashInitTask extends InitTask {
    private static Logger logger = LoggerFactory.getDefaultLogger();
    // Prefix put before the URL hash in the cached image file name.
    private static String filePrefix = "WD";

    @Override
    protected void execute(TaskRuntime taskRuntime) {
        // Arguments are the service name, the method name and the version; the raw response string
        // goes to the callback.
        ApiExecManager.getInstance().asyncThorRequest("pbserver", "splash.list", "1.0", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                logger.e("Obtain splash success: " + data);
                saveSplashInfo(data);
            }

            @Override
            public void onFail(IRequestError error) {
                // A failed request is only logged, so any splash settings stored earlier stay as
                // they are.
                logger.e("Obtain splash fail, error: " + error);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    // Public so other code can feed a response in directly. Every failure is caught here and
    // passed to dealWithException, so callers never see an exception.
    public static void saveSplashInfo(String apiResult) {
        try {
            JSONObject object = new JSONObject(apiResult);
            // The previous id must be read before the save below overwrites it, or the id
            // comparison for show_times would always match.
            String currentSplashId = WDPreferenceUtils.loadString(Framework.appContext(), "sp_key_splash_id", "");
            // optString gives an empty string when "id" is missing, and that value is stored like
            // any other id.
            String splashId = object.optString("id");
            WDPreferenceUtils.saveString(Framework.appContext(), "sp_key_splash_id", splashId);
            // The start and end times are written only when present; otherwise the stored values
            // from an earlier response remain and the period check uses them.
            if (object.has("startDate")) {
                long startDate = object.getLong("startDate");
                WDPreferenceUtils.saveLong(Framework.appContext(), "sp_key_splash_start_time", startDate);
            }
            if (object.has("endDate")) {
                long endDate = object.getLong("endDate");
                WDPreferenceUtils.saveLong(Framework.appContext(), "sp_key_splash_end_time", endDate);
            }

            // Missing fields fall back to 0 or an empty string, and those defaults are what get
            // stored after a download.
            int standTime = 0;
            if (object.has("stand_time")) {
                standTime = object.getInt("stand_time");
            }
            String jumpUrl = "";
            if (object.has("jumpurl")) {
                jumpUrl = object.getString("jumpurl");
            }
            int showTime = 0;
            // show_times counts only when the id changed. If the stored id was "a" and the
            // response id is also "a", showTime stays 0 and 0 is stored.
            if (object.has("show_times") && !TextUtils.equals(currentSplashId, splashId)) {
                showTime = object.optInt("show_times", 0);
            }
            // isSplashInPeriod reads the times back from preferences, so the saves above must come
            // first.
            if (object.has("imgUrl")) {
                String iconUrl = object.getString("imgUrl");
				/*
				 * 如果图片不为空并且当前时间未超过结束时间，下载图片并缓存到本地。
				 */
                if (!TextUtils.isEmpty(iconUrl) && isSplashInPeriod()) {
                    downloadSplashImage(iconUrl, jumpUrl, standTime, showTime);
                }
            }

        } catch (Exception e) {
            // A parse error stops the rest of the method, but any values saved before it stay
            // saved.
            e.printStackTrace();
            WDBusinessUtils.dealWithException(e);
        } catch (Error err) {
            err.printStackTrace();
            WDBusinessUtils.dealWithException(err);
        }
    }

    // Every preference write here happens inside onLoadCompleted, so a failed or cancelled load
    // changes nothing stored.
    private static void downloadSplashImage(final String imageUrl, final String jumpUrl, final int standTime, final int showTime) {
        ((IImageService)Framework.service("image_service")).with(Framework.appContext())
                .imageType(ImageType.JPEG)
                .load(imageUrl)
                .into(new FileTarget() {
                    @Override
                    public void onLoadCompleted(Object model, File file) {
                        // The URL is stored before the copy because isSplashImageCached and
                        // getSplashImagePath both build the path from the stored URL; in the other
                        // order the file would land under the old URL's name.
                        String currentImageUrl = WDPreferenceUtils.loadString(Framework.appContext(), "sp_key_splash_url", "");
                        if (!imageUrl.equals(currentImageUrl)) {
                            WDPreferenceUtils.saveString(Framework.appContext(), "sp_key_splash_url", imageUrl);
                        }

                        // If a file already exists for this URL, it is kept and not copied again.
                        if (!isSplashImageCached()) {
                            WDFileUtils.copyFile(file.getAbsolutePath(), SplashInitTask.getSplashImagePath());
                        }
                        // These three values are saved even when the copy was skipped.
                        WDPreferenceUtils.saveInt(Framework.appContext(), "sp_key_splash_stand_time", standTime);
                        WDPreferenceUtils.saveString(Framework.appContext(), "sp_key_splash_jumpurl", jumpUrl);
                        WDPreferenceUtils.saveInt(Framework.appContext(), "sp_key_splash_show_time", showTime);
                    }

                    @Override
                    public void onLoadFailed(Object o, Drawable drawable) {

                    }

                    @Override
                    public void onLoadCanceled(Object o, Drawable drawable) {

                    }
                });
    }

    // Returns true when the stored start is before the stored end and now is before the end; the
    // start is not compared with now, so a period that has not begun yet still counts. Both times
    // default to 0 when absent, and 0 < 0 gives false. Example: start 100, end 200, now 50 gives
    // true.
    private static boolean isSplashInPeriod() {
        boolean isSplashInPeriod = false;
        try {
            long curTime = System.currentTimeMillis();
            long startTime = WDPreferenceUtils.loadLong(Framework.appContext(), "sp_key_splash_start_time", 0);
            long endTime = WDPreferenceUtils.loadLong(Framework.appContext(), "sp_key_splash_end_time", 0);
            if (startTime < endTime && curTime < endTime) {
                isSplashInPeriod = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            WDBusinessUtils.dealWithException(e);
        } catch (Error e) {
            e.printStackTrace();
            WDBusinessUtils.dealWithException(e);
        }
        return isSplashInPeriod;
    }

    // True only when a URL is stored and a file exists at the path derived from it. An exception
    // here is logged through the logger, not dealWithException.
    public static boolean isSplashImageCached() {
        boolean isSplashImageCached = false;
        try {
            String splashUrl = WDPreferenceUtils.loadString(Framework.appContext(), "sp_key_splash_url", "");
            if (!TextUtils.isEmpty(splashUrl)) {
                String fileName = getSplashImagePath();
                File file = new File(fileName);
                if (file.exists()) {
                    isSplashImageCached = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.e(e);
        } catch (Error err) {
            err.printStackTrace();
            WDBusinessUtils.dealWithException(err);
        }
        return isSplashImageCached;
    }

    // Builds filesDir/kd_weishop_ext/splash/WD<hash>.jpg from the stored URL. String.hashCode can
    // be negative, which gives a name such as WD-42.jpg.
    public static String getSplashImagePath() {
        String splashUrl = WDPreferenceUtils.loadString(Framework.appContext(), "sp_key_splash_url", "");
        String splashImagePath = Framework.appContext().getFilesDir() + File.separator;
        splashImagePath += getSplashDir();
        splashImagePath += File.separator + filePrefix + splashUrl.hashCode() + ".jpg";
        return splashImagePath;
    }

    private static String getSplashDir() {
        return "kd_weishop_ext" + File.separator + "splash";
    }
}
