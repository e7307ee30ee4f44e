/*
 * Decides which plugin bundles to upgrade from two remote config values, "switchs" and "bundles"
 * under "vdplugin", and hands them to the BundleManager with a delegate that downloads and checks
 * each file. getServerBundleInfo parses both JSON arrays into maps keyed by "key". It keeps only
 * bundles whose switch is on for the current user and whose appVersion list holds this app's
 * version. checkAndUpgradeBundle converts those to ServerBundleInfo before calling upgradeBundles,
 * while getAllServerBundleInfo merges both maps with no filtering. The download delegate saves
 * each file in the cache directory under its md5 and reports success only when the file's MD5
 * equals the expected one.
 */
package com.fenvolin.weishop.base.init;

import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.android.lib.wdutils.WDAppUtils;
import com.fenvolin.android.lib.wdutils.WDStringUtils;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.framework.SharedStorage;
import com.fenvolin.weishop.network.ApiExecManager;
import com.fenvolin.weishop.network.Callback;
import com.fenvolin.weishop.network.api.IRequestError;
import com.qualator.framework.Framework;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.bundle.BundleManager.ServerBundleInfo;
import com.qualator.framework.install.IDownloadCallback;
import com.qualator.framework.install.IDownloadDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleUpdateHelper {

    private static final Logger logger = LoggerFactory.getLogger("bundle");
    /**
     * Read once when the class first loads, from Framework's app context, so that context must be
     * available by then; isValid compares against this value.
     */
    private static final String APP_VERSION = WDAppUtils.getAppVersion(Framework.appContext());

    /**
     * An empty or unparseable config yields an empty list, and upgradeBundles is still called with
     * it.
     */
    public static void checkAndUpgradeBundle() {
        List<ServerBundleInfo> serverList = new ArrayList<ServerBundleInfo>();
        List<BundleInfo> list = getServerBundleInfo();
        if (list != null) {
            for (BundleInfo bundleInfo : list) {
                serverList.add(bundleInfo.convert());
            }
        }
        upgradeBundles(serverList);
    }

    /**
     * One entry of the "bundles" array. The field defaults matter only for placeholders built in
     * getAllServerBundleInfo; parsed entries take every field from JSON.
     */
    public static class BundleInfo {
        public String appVersionList = "";
        public String bundleId = "unknown";
        public String bundleVersion = "unknown";
        public String key = "";
        public String url = "";
        public String md5 = "";

        /**
         * Set only by the two getters, to the matching switch or to a default one.
         */
        public SwitchInfo switchInfo;

        /**
         * True only when appVersionList, split on commas, holds an item exactly equal to
         * APP_VERSION. Items are not trimmed, so with "1.0, 2.0" a version of 2.0 fails because
         * the item is " 2.0".
         */
        public boolean isValid() {
            if (!TextUtils.isEmpty(appVersionList)) {
                String[] list = appVersionList.split(",");
                for (String str : list) {
                    if (APP_VERSION.equals(str)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Copies id, version and md5 into a ServerBundleInfo and puts url and md5 into extras,
         * which BundleDownLoadDelegate.downloadFile reads back.
         */
        public ServerBundleInfo convert() {
            ServerBundleInfo bundleInfo = new ServerBundleInfo();
            bundleInfo.packageName = bundleId;
            bundleInfo.verName = bundleVersion;
            bundleInfo.md5 = md5;
            Bundle extras = new Bundle();
            extras.putString("url", url);
            extras.putString("md5", md5);
            bundleInfo.extras = extras;
            return bundleInfo;
        }
    }

    /**
     * One entry of the "switchs" array, linked to a BundleInfo through the shared key.
     */
    public static class SwitchInfo {
        public String key = "";
        public String whiteList = "";
        public boolean enabled;

        /**
         * A whitelisted user gets true even when enabled is false; otherwise enabled decides.
         * Example: with whiteList "42,77" and enabled false, a stored buyer id of 77 gives true
         * and an id of 5 gives false.
         */
        public boolean isSwitch() {
            if (!TextUtils.isEmpty(whiteList)) {
                String[] list = whiteList.split(",");
                if (list != null) {
                    for (String id : list) {
                        if (getUserId().equals(id)) {
                            return true;
                        }
                    }
                }
            }
            return enabled;
        }

        private String getUserId() {
            // Uses the stored buyer id, not the user id read by BifrostRegisterTask. It returns ""
            // rather than null, so the equals call in isSwitch always has a receiver.
            String id = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getString("sp_key_unit_account_buyId", "");
            return TextUtils.isEmpty(id) ? "" : id;
        }

        @Override
        public String toString() {
            // The "switch" field holds the computed isSwitch result for the current user, not the
            // raw enabled flag.
            JSONObject object = new JSONObject();
            try {
                object.put("switch", isSwitch() ? "On" : "Off");
                object.put("key", key);
                object.put("whiteList", whiteList);
                object.put("enable", enabled);
            } catch (JSONException e) {
                // empty
            }
            return object.toString();
        }
    }

    private static void upgradeBundles(List<ServerBundleInfo> list) {
        BundleManager.getInstance(Framework.appContext()).upgradeBundles(list, new BundleDownLoadDelegate());
    }

    /**
     * Iterates switches, not bundles, so a bundle with no switch entry is never returned. Because
     * both values come from HashMaps, the result is not in config order.
     */
    public static List<BundleInfo> getServerBundleInfo() {
        String switchInfo = AppConfigAgent.getConfigParams(Framework.appContext(), "vdplugin", "switchs");
        String bundles = AppConfigAgent.getConfigParams(Framework.appContext(), "vdplugin", "bundles");
        logger.d("bundle switch: " + switchInfo);
        logger.d("bundle info: " + bundles);
        List<BundleInfo> result = new ArrayList<BundleInfo>();
        Map<String, SwitchInfo> switchList = covertSwitchInfo(switchInfo);
        Map<String, BundleInfo> bundleList = covertBundleInfo(bundles);
        if (switchList != null && switchList.size() != 0) {
            Iterator<SwitchInfo> iterator = switchList.values().iterator();
            while (iterator.hasNext()) {
                SwitchInfo item = iterator.next();
                // An on switch with no bundle under the same key only logs an error; a matching
                // bundle that fails isValid is logged and skipped.
                if (item.isSwitch()) {
                    BundleInfo bundleInfo = bundleList.get(item.key);
                    if (bundleInfo != null) {
                        if (bundleInfo.isValid()) {
                            bundleInfo.switchInfo = item;
                            result.add(bundleInfo);
                        } else {
                            logger.w("ignore bundle, bundle info: " + bundleInfo.bundleId);
                        }
                        logger.d("Add bundle info for item, info: " + item.toString());
                    } else {
                        logger.e("Cant find bundle info for item, info: " + item.toString());
                    }
                } else {
                    logger.v("Switch item is off, info: " + item.toString());
                }
            }
        }
        return result;
    }

    /**
     * Returns every parsed bundle, each paired with its switch or a new default SwitchInfo (empty
     * key, off). It also adds a placeholder BundleInfo with default fields for each switch whose
     * key has no bundle, and applies no isSwitch or isValid check. Example: bundle keys a,b with
     * switch keys b,c give three entries: a with a default switch, b with its switch, and c with
     * an "unknown" bundle.
     */
    public static List<BundleInfo> getAllServerBundleInfo() {
        String switchInfo = AppConfigAgent.getConfigParams(Framework.appContext(), "vdplugin", "switchs");
        String bundles = AppConfigAgent.getConfigParams(Framework.appContext(), "vdplugin", "bundles");
        logger.d("bundle switch: " + switchInfo);
        logger.d("bundle info: " + bundles);
        List<BundleInfo> result = new ArrayList<BundleInfo>();
        Map<String, SwitchInfo> switchList = covertSwitchInfo(switchInfo);
        Map<String, BundleInfo> bundleList = covertBundleInfo(bundles);
        for (BundleInfo bundleInfo : bundleList.values()) {
            SwitchInfo info = switchList.get(bundleInfo.key);
            if (info != null) {
                bundleInfo.switchInfo = info;
            }else{
                bundleInfo.switchInfo = new SwitchInfo();
            }
            result.add(bundleInfo);
        }
        for (SwitchInfo info : switchList.values()) {
            BundleInfo bundleInfo = bundleList.get(info.key);
            if (bundleInfo == null) {
                bundleInfo = new BundleInfo();
                bundleInfo.switchInfo = info;
                result.add(bundleInfo);
            }
        }
        return result;
    }

    /**
     * Returns an empty map for null or empty text or an empty array. Each element is read as a
     * string and reparsed, so it may be an object or a string holding one. A missing key,
     * whiteList or enable throws; the exception is logged and the map keeps the entries parsed
     * before it. A repeated key keeps the last entry.
     */
    private static Map<String, SwitchInfo> covertSwitchInfo(String result) {
        Map<String, SwitchInfo> list = new HashMap<String, SwitchInfo>();
        try {
            if (TextUtils.isEmpty(result)) {
                return list;
            }
            JSONArray array = new JSONArray(result);
            if (array.length() == 0) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = new JSONObject(array.getString(i));
                SwitchInfo info = new SwitchInfo();
                info.key = object.getString("key");
                info.whiteList = object.getString("whiteList");
                info.enabled = object.getBoolean("enable");
                list.put(info.key, info);
            }
        } catch (Exception e) {
            logger.e("covert switch info error", e);
        }
        return list;
    }

    /**
     * There is no empty check here: null, empty or malformed text throws inside the try, is
     * logged, and gives an empty map. A missing field stops parsing at that element and keeps the
     * earlier ones; a repeated key keeps the last.
     */
    private static Map<String, BundleInfo> covertBundleInfo(String result) {
        Map<String, BundleInfo> list = new HashMap<String, BundleInfo>();
        try {
            JSONArray array = new JSONArray(result);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    BundleInfo bundle = new BundleInfo();
                    bundle.appVersionList = object.getString("appVersion");
                    bundle.bundleId = object.getString("bundlePackage");
                    bundle.bundleVersion = object.getString("bundleVersion");
                    bundle.key = object.getString("key");
                    bundle.url = object.getString("url");
                    bundle.md5 = object.getString("md5");
                    list.put(bundle.key, bundle);
                }
            }
        } catch (Exception e) {
            logger.e("covert bundle error", e);
        }
        return list;
    }

    /**
     * The BundleManager calls this to fetch a bundle's file. It takes url and md5 from the extras
     * set in BundleInfo.convert and reports through the given callback, which may be null.
     */
    private static class BundleDownLoadDelegate implements IDownloadDelegate {

        @Override
        public void downloadFile(String bundleName, Bundle bundle, File file, final IDownloadCallback iDownloadCallback) {
            final String url = bundle.getString("url");
            final String md5 = bundle.getString("md5");
            // The target file is named after the expected md5 in the app cache directory, so
            // bundles with equal md5 share one path.
            ApiExecManager.getInstance().asyncThorDownloadRequest(url, getCacheFilePath(md5), new Callback.DownloadCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onDownloadProgress(long loaded, long total) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(File file) {
                    // 1.校验MD5是否正确
                    String rspMd5 = WDStringUtils.getFileMD5(file);
                    // An empty expected md5, a null computed one or any mismatch all fail, so a
                    // bundle configured without md5 cannot succeed through this delegate.
                    if (TextUtils.isEmpty(md5) || rspMd5 == null || !md5.equals(rspMd5)) {
                        if (iDownloadCallback != null) {
                            iDownloadCallback.onDownloadFail("File is corrupt, url: " + url + ",md5:" + rspMd5 + ",md5:" + md5);
                        }
                        return;
                    }
                    if (iDownloadCallback != null) {
                        iDownloadCallback.onDownloadSuccess(file);
                    }
                    logger.d("download bundle file success, url: " + url);
                }

                @Override
                public void onFail(IRequestError iRequestError) {
                    // The log includes the server's error message, but the callback gets only the
                    // url.
                    logger.e("download bundle file error, error:" + iRequestError.getErrorMsg() + ", url:" + url);
                    if (iDownloadCallback != null) {
                        iDownloadCallback.onDownloadFail("download bundle file error, url:" + url);
                    }
                }
            });
        }

        /**
         * Builds an absolute path in the app cache directory, using the given md5 as the file
         * name.
         */
        private String getCacheFilePath(String name) {
            return new File(Framework.appContext().getCacheDir(), name).getAbsolutePath();
        }
    }
}
