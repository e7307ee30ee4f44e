/*
 * Turns a server-side list of plugin bundle descriptors into upgrade requests for the bundle
 * framework, and checks each downloaded package before accepting it. checkDyncBundles applies the
 * "vdplugin" config once and again on every change, while BundleInfoActivity passes fetched lists
 * in directly; both paths meet in onCheckSuccess. That method packs each descriptor into the
 * extras of a ServerBundleInfo, so that BundleDownLoadDelegate.downloadFile, the delegate handed
 * to BundleManager, can recover the URL and MD5 and reject files that fail either signature or MD5
 * verification.
 */
package com.android.jalnelix.zeus.dync;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadCallback;
import com.fenvolin.weishop.configcenter.ConfigCenter;
import com.qualator.framework.Framework;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.install.IDownloadCallback;
import com.qualator.framework.install.IDownloadDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BundleUpdateUtil {

    public static final String LOG_TAG = "BundleUpdate";
    private static final String BUNDLE_EXTRA = "extra";
    public static final String KEY_BUNDLE = "vdplugin";
    public static final String KEY_VERIFY = "bundleVerify";

    /**
     * 拉取配置
     **/
    public static final synchronized void checkDyncBundles(Context context) {
        // Applies the currently stored config at once, then registers a listener that parses each
        // new config string with Gson and applies it the same way; because the method is
        // synchronized on the class, concurrent calls run one at a time.
        ConfigCenter configCenter = ConfigCenter.getInstance();
        BundleResponse config = configCenter.getConfigSync(context, KEY_BUNDLE, BundleResponse.class);
        if (config != null) {
            onCheckSuccess(config.bundles);
        }
        configCenter.addConfigChangedListener(context, KEY_BUNDLE, new ConfigCenter.OnConfigChangedListener() {
            @Override
            public void onConfigChanged(Context context, String name, String oldValue, String configStr) {
                // A null parse result is ignored.
                BundleResponse response = new Gson().fromJson(configStr, BundleResponse.class);
                if (response != null) {
                    BundleUpdateUtil.onCheckSuccess(response.bundles);
                }
            }
        });
    }


    /**
     * A null list only logs a warning, while an empty list still reaches upgradeBundles with no
     * entries. Each descriptor maps to one ServerBundleInfo that carries its package name, version
     * name and MD5, plus the whole descriptor serialized under BUNDLE_EXTRA.
     */
    static void onCheckSuccess(List<BundleFileInfo> list) {
        if (list == null) {
            Log.w(LOG_TAG, "There is no bundle to upgrade");
            return;
        }

        Log.w(LOG_TAG, "receive bundle info:" + list.toString());
        List<BundleManager.ServerBundleInfo> sbList = new ArrayList<BundleManager.ServerBundleInfo>();
        for (BundleFileInfo fileInfo : list) {
            BundleManager.ServerBundleInfo info = new BundleManager.ServerBundleInfo();
            Bundle bundle = new Bundle();
            // downloadFile reads this descriptor back to get the download URL and the expected
            // MD5.
            bundle.putSerializable(BUNDLE_EXTRA, fileInfo);
            info.extras = bundle;
            info.packageName = fileInfo.bundlePackage;
            info.verName = fileInfo.bundleVersion;
            info.md5 = fileInfo.md5;
            sbList.add(info);
        }
        BundleManager.getInstance(Framework.appContext()).upgradeBundles(sbList, new BundleDownLoadDelegate());
    }
    private static class BundleDownLoadDelegate implements IDownloadDelegate {

        @Override
        public void downloadFile(final String bundleName, final Bundle extra, final File dst, final IDownloadCallback downloadCallback) {

            // Requires the extras built in onCheckSuccess; the resumable download writes straight
            // to dst.
            final BundleFileInfo info = (BundleFileInfo) extra.getSerializable(BUNDLE_EXTRA);
            WDDownload.getInstance().downloadAsyncWithResume(info.url, dst, new WDSingleDownloadCallback() {
                @Override
                public void onSuccess(File file, long totalSize) {

                    //做签名校验标志位
                    boolean signatureVerified = true;
                    // The signature check runs on every completed download; the file is accepted
                    // only if that check passed and its MD5 matches the descriptor's md5.
                    if (!BundleSignatureVerifier.verify(Framework.appContext(), file.getAbsolutePath())) {
                        //签名校验最终结果标志位
                        signatureVerified = false;
                    }

                    //安全校验
                    if (BundleMd5Verifier.verify(file, info.md5) && signatureVerified) {
                        // 有效插件包
                        if (null != downloadCallback) {
                            downloadCallback.onDownloadSuccess(file);
                        }
                    } else {
                        // 无效插件包，删除文件
                        if (file.exists()) {
                            // A rejected file is removed so it is not left at dst, and the failure
                            // is then reported with the bundle name.
                            file.delete();
                        }
                        if (null != downloadCallback) {
                            downloadCallback.onDownloadFail("signature or md5 check failed: " + bundleName);
                        }
                    }
                }

                @Override
                public void onDownloadProgress(long downLoadSize, long totalSize, float progress, long speed) {
                }

                @Override
                public void onFail(Throwable ex) {
                    if (null != downloadCallback) {
                        // The exception's message is passed through as the failure reason.
                        downloadCallback.onDownloadFail(ex.getMessage());
                    }
                }
            });

        }
    }
}
