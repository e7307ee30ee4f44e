/*
 * Reads the "fileInfos" entry of the "hot_patch" remote config group and parses it as a JSON array
 * of patch records. It then picks the first record whose app version range, SDK range and optional
 * whitelist all match this device. The chosen record goes into a Bundle under the "extra" key and,
 * with its MD5, is handed to PatchUpdateHelper along with a download delegate. When the patch
 * framework later calls the delegate, it reads the record back from that same key, checks the URL
 * and MD5, and fetches the file asynchronously, reporting the result to the framework's callback.
 */
package com.fenvolin.weishop.base.util;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.android.kdnetworkadapter.HttpManager;
import com.fenvolin.android.kdnetworkadapter.RequestInfo;
import com.fenvolin.android.lib.wdutils.WDAppUtils;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.weishop.base.model.PatchFileInfo;
import com.fenvolin.weishop.network.Callback;
import com.fenvolin.weishop.network.HttpMethod;
import com.fenvolin.weishop.network.api.IRequestError;
import com.qualator.framework.Framework;
import com.qualator.framework.patch.IDownloadCallback;
import com.qualator.framework.patch.IDownloadDelegate;
import com.qualator.framework.patch.PatchManager;
import com.qualator.framework.patch.PatchUpdateHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件同步工具类
 */
public class WDFileSyncUtil {
    private static Logger logger = LoggerFactory.getLogger("WDFileSyncUtil");
    private static final String BUNDLE_EXTRA = "extra";
    private static final int APP_ID_PATCH = 1;

    /**
     * Entry point: config string, then parsed list, then filtering and the update request; a
     * missing config value becomes an empty list and only logs "There is no patch".
     */
    public static void fileSync() {
        String fileInfosJson = AppConfigAgent.getConfigParams(Framework.appContext(), "hot_patch", "fileInfos");
        logger.d("hot_patch_files str = " + fileInfosJson);
        List<PatchFileInfo> fileInfoList = getFiles(fileInfosJson);
        dealwithHotpatchFiles(fileInfoList);
    }

    /**
     * Null or empty input gives a new empty list, so no parse is attempted; otherwise the result
     * comes straight from fastjson, and dealwithHotpatchFiles still checks it for null.
     */
    public static List<PatchFileInfo> getFiles(String fileInfosJson) {
        List<PatchFileInfo> files;
        if (TextUtils.isEmpty(fileInfosJson)) {
            files = new ArrayList<PatchFileInfo>();
        } else {
            files =  JSON.parseArray(fileInfosJson, PatchFileInfo.class);
        }
        return files;
    }

    private static void dealwithHotpatchFiles(List<PatchFileInfo> files) {
        if(files == null || files.isEmpty()) {
            logger.d("There is no patch");
            return ;
        }
        // More than one record is only logged; the loop still examines them in order and takes the
        // first that matches.
        if (files.size() > 1) {
            logger.d("There should only be one patch");
        }
        /*加条件判断，检查补丁文件的有效性*/
        PatchFileInfo patchFileInfo = null;
        // Declared outside the loop so it survives it: i equals files.size() only when every
        // record was rejected and no break happened.
        int i = 0;
        String version = WDAppUtils.getAppVersion(Framework.appContext());
        int sdk = Build.VERSION.SDK_INT;
        String cuid = AnalysisCommonHeader.getKDCuid(Framework.appContext());
        String channelID = WDAppUtils.getAppChannel(Framework.appContext());
        for (i = 0; i < files.size(); i++) {//针对每一条补丁记录，都检查他是否在白名单列表里
            patchFileInfo = files.get(i);
            // These defaults make a missing bound impose no limit; an empty string counts as
            // missing.
            String min_version = "0";//默认低版本值
            String max_version = "100.100.100.999";//默认高版本值
            int min_sdk_version = 0;//默认低版本号
            int max_sdk_version = 10000;//默认高版本号
            if(!TextUtils.isEmpty(patchFileInfo.getMin_version())) {//特殊处理限制低版本逻辑
                min_version = patchFileInfo.getMin_version();
            }
            if (!TextUtils.isEmpty(patchFileInfo.getMax_version())) {//特殊处理限制高版本逻辑

                max_version = patchFileInfo.getMax_version();
            }
            if (!TextUtils.isEmpty(patchFileInfo.getMin_sdk_version())) {//特殊处理限制低SDK版本逻辑
                // A non-numeric SDK bound makes parseInt throw NumberFormatException, which is not
                // caught anywhere in this class.
                min_sdk_version = Integer.parseInt(patchFileInfo.getMin_sdk_version());
            }
            if (!TextUtils.isEmpty(patchFileInfo.getMax_sdk_version())) {//特殊处理限制高SDK版本逻辑
                max_sdk_version = Integer.parseInt(patchFileInfo.getMax_sdk_version());
            }
            logger.d("i:" + i + ":" + JSON.toJSONString(patchFileInfo));
            // The equals checks accept a version equal to either bound, whatever versionStrCompare
            // returns for equal strings; e.g. min "5.0.0", max "5.2.0" and app "5.0.0" pass
            // through min_version.equals(version).
            if ((WDBusinessUtils.versionStrCompare(max_version, version) && WDBusinessUtils.versionStrCompare(version, min_version)) || min_version.equals(version) ||
                    max_version.equals(version)
                    ) {//过滤所有版本不符合的补丁
                logger.d("verison:" + max_version + ":" + min_version + ":" + version);
                /*在版本符合的条件下相继过滤SDK版本和渠道号*/
                if (sdk >= min_sdk_version && sdk <= max_sdk_version) {
                    logger.d("SDK version:" + max_sdk_version+":"+min_sdk_version+":"+sdk);
                    /*再判断当前客户端是否在白名单列表里*/
                    if (patchFileInfo.getWhite_list() != null && patchFileInfo.getWhite_list().size() > 0) {
                        int j = 0;
                        for (j = 0; j < patchFileInfo.getWhite_list().size(); j++) {
                            logger.d("white list:" + patchFileInfo.getWhite_list().get(j)+":"+cuid+":"+channelID);
                            // An entry matches if it equals either the client's cuid or its
                            // channel ID.
                            if (patchFileInfo.getWhite_list().get(j).equals(cuid)
                                    || patchFileInfo.getWhite_list().get(j).equals(channelID)) {
                                //获得当前补丁记录
                                break;
                            }
                        }
                        // j only reaches the list size when no entry matched; continue tries the
                        // next record, while break leaves the outer loop with i and patchFileInfo
                        // on this record.
                        if (j == patchFileInfo.getWhite_list().size()) {
                            //继续判断下一条补丁记录
                            continue;
                        } else {

                            break;

                        }

                    } else {

                        break;
                    }

                }
            }
        }
        // The index is tested rather than patchFileInfo, because after a full loop patchFileInfo
        // still holds the last rejected record.
        if (i == files.size()) {//如果没有找到符合补丁记录，那么就退出
            return;
        }
        Bundle bundle = new Bundle();
        // PatchDownLoadDelegate reads the record back with this same key, so the two must stay in
        // step.
        bundle.putSerializable(BUNDLE_EXTRA, patchFileInfo);
        logger.d("receive patch info:" + patchFileInfo.getFile_url() + ":" + patchFileInfo.getFile_md5());
        PatchManager.PatchServerInfo patchServerInfo = new PatchManager.PatchServerInfo();
        patchServerInfo.extras = bundle;
        // Only the MD5 is set as a field; the URL travels to the delegate solely inside the extras
        // bundle.
        patchServerInfo.md5 = patchFileInfo.getFile_md5();
        logger.d("start");
        updatePatch(patchServerInfo);
        logger.d("end");
    }

    private static void updatePatch(PatchManager.PatchServerInfo patchServerInfo) {
        //调用updatePatch更新热修复补丁
        PatchUpdateHelper.updatePatch(Framework.appContext(), patchServerInfo, new PatchDownLoadDelegate());
    }

    /**
     * Stateless delegate that the patch framework calls to fetch the patch file described in the
     * bundle it passes in.
     */
    private static class PatchDownLoadDelegate implements IDownloadDelegate {

        @Override
        public void downloadFile(Bundle bundle, final IDownloadCallback downloadCallback) {
            final PatchFileInfo fileInfo = (PatchFileInfo) bundle.getSerializable(BUNDLE_EXTRA);
            // Each of these three checks reports failure and returns before any network request is
            // made.
            if (fileInfo == null) {
                logger.d("fileInfo is null");
                downloadCallback.onDownloadFail("fileInfo is null");
                return;
            }
            if(TextUtils.isEmpty(fileInfo.getFile_url()) ){
                logger.d("url is null");
                downloadCallback.onDownloadFail("url is null");
                return;
            }
            if(TextUtils.isEmpty(fileInfo.getFile_md5())){
                logger.d("md5 is null");
                downloadCallback.onDownloadFail("md5 is null");
                return;
            }
            logger.d("downloadFile:" + fileInfo.getFile_url() + ":" + fileInfo.getFile_md5());

            //使用asyncGet接口获得补丁文件
            RequestInfo requestInfo = new RequestInfo.Builder().url(fileInfo.getFile_url()).httpMethod(HttpMethod.GET).build();
            logger.d("download start " + fileInfo.getFile_url() + ";" + fileInfo.getFile_md5());
            // asyncGet returns at once; the outcome arrives later through exactly these callback
            // methods.
            HttpManager.getInstance().asyncGet(requestInfo, new Callback.DownloadCallback() {
                @Override
                public void onSuccess(File file) {
                    //判断补丁文件是否为空，为空则回调下载失败
                    if (downloadCallback != null) {
                        // Only the length is checked here: a zero-length file is reported as a
                        // failure instead of being passed on.
                        if (file.length()>0){
                            logger.d("hotPatch download file MD5 = "+fileInfo.getFile_md5());
                            downloadCallback.onDownloadSuccess(file);
                        }else{
                            downloadCallback.onDownloadFail("file legth <= 0");
                            logger.d("fail file file legth <= 0");
                        }
                    }
                }

                @Override
                public void onDownloadProgress(long loaded, long total) {

                }

                @Override
                public void onFail(IRequestError e) {
                    //下载失败的回调
                    if(downloadCallback != null) {
                        // A null error still produces a generic message, so the framework hears of
                        // the failure either way.
                        downloadCallback.onDownloadFail(e != null ? e.getDescription() : "download failed");
                    }
                    if(null != e) {
                        logger.d("fail file " + e.getDescription() + ";" + e.getErrorMsg());
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
