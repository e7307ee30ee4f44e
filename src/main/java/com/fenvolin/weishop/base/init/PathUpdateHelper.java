/*
 * Reads two JSON arrays, "switchs" and "patchs", from the remote app config group vdpatch, joins
 * them by key, and hands at most one matching patch to PatchUpdateHelper for download and install.
 * covertSwitchInfo and covertPatchInfo turn each array into a key-indexed map. getServerPatchInfo
 * keeps only patches whose switch is on and whose version list names the running app version,
 * while getAllServerPatchInfo returns every patch and switch regardless of state.
 * PatchDownloadDelegate fetches the file named in the Bundle that PatchInfo.convert builds and
 * accepts it only when its MD5 matches. The config is reread on every call, and the only kept
 * state is the app version captured at class load.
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
import com.qualator.framework.patch.IDownloadCallback;
import com.qualator.framework.patch.IDownloadDelegate;
import com.qualator.framework.patch.PatchManager;
import com.qualator.framework.patch.PatchUpdateHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathUpdateHelper {

    private static final Logger logger = LoggerFactory.getLogger("HotPatch");
    /**
     * Read once when the class loads, so Framework.appContext() must already return the app
     * context by then; isValid compares against this value.
     */
    private static final String APP_VERSION = WDAppUtils.getAppVersion(Framework.appContext());

    /**
     * Converts every eligible patch but installs at most one: the first in the list, whose
     * position follows the switch map's HashMap iteration order rather than the config order. Does
     * nothing when no patch qualifies.
     */
    public static void checkAndUpgradePatch() {
        // get server patch info
        List<PatchManager.PatchServerInfo> resultPatchs = new ArrayList<>();
        List<PatchInfo> patchInfoLst = PathUpdateHelper.getServerPatchInfo();
        if (patchInfoLst != null) {
            for (PatchInfo patchInfo : patchInfoLst) {
                resultPatchs.add(patchInfo.convert());
            }
        }

        if (resultPatchs.size() > 0) {
            upgradePatch(resultPatchs.get(0));
        }
    }

    private static void upgradePatch(PatchManager.PatchServerInfo info) {
        // The delegate is how PatchUpdateHelper gets the file: it calls downloadFile with the
        // extras built by convert.
        PatchUpdateHelper.updatePatch(Framework.appContext(), info, new PatchDownloadDelegate());
    }

    /**
     * 获取符合条件的patch列表
     */
    public static List<PatchInfo> getServerPatchInfo() {
        // Both values are fetched on each call, so a config change takes effect on the next check.
        String switchsConfig = AppConfigAgent.getConfigParams(Framework.appContext(), "vdpatch", "switchs");
        String patchsConfig = AppConfigAgent.getConfigParams(Framework.appContext(), "vdpatch", "patchs");
        logger.d("patch switch: " + switchsConfig);
        logger.d("patch info: " + patchsConfig);

        List<PatchInfo> mergedPatchLst = new ArrayList<>();
        Map<String, SwitchInfo> switchMap = covertSwitchInfo(switchsConfig);
        Map<String, PatchInfo> patchInfoMap = covertPatchInfo(patchsConfig);

        // covertSwitchInfo never returns null; an empty map means no switches or an unparsable
        // array, and the result is then empty.
        if (switchMap != null && switchMap.size() != 0) {
            Iterator<SwitchInfo> iterator = switchMap.values().iterator();
            while (iterator.hasNext()) {
                SwitchInfo switchItem = iterator.next();
                // A switch counts as on if the current user is in its whitelist, or otherwise if
                // enabled is true.
                if (switchItem.isSwitch()) {
                    // Switches and patches are joined by key; a switch with no patch of the same
                    // key is only logged.
                    PatchInfo tempInfo = patchInfoMap.get(switchItem.key);
                    if (tempInfo != null) {
                        if (tempInfo.isValid()) {
                            // Attaches the switch to the PatchInfo, so callers can read both from
                            // one entry.
                            tempInfo.switchInfo = switchItem;
                            mergedPatchLst.add(tempInfo);
                        } else {
                            logger.w("ignore patch, patch info: " + tempInfo.patchName);
                        }
                        logger.d("Add patch info for item, info: " + switchItem.toString());
                    } else {
                        logger.e("Cant find patch info for item, info: " + switchItem.toString());
                    }
                } else {
                    logger.v("Switch item is off, info: " + switchItem.toString());
                }
            }
        }

        return mergedPatchLst;
    }


    /**
     * 获取所有patch列表
     */
    public static List<PatchInfo> getAllServerPatchInfo() {
        String switchsConfig = AppConfigAgent.getConfigParams(Framework.appContext(), "vdpatch", "switchs");
        String patchsConfig = AppConfigAgent.getConfigParams(Framework.appContext(), "vdpatch", "patchs");
        logger.d("patch switch: " + switchsConfig);
        logger.d("patch info: " + patchsConfig);

        List<PatchInfo> mergedPatchLst = new ArrayList<>();
        Map<String, SwitchInfo> switchMap = covertSwitchInfo(switchsConfig);
        Map<String, PatchInfo> patchInfoMap = covertPatchInfo(patchsConfig);

        // No on/off or version filter here: every parsed patch is listed, and one without a switch
        // gets a default SwitchInfo with enabled false and an empty whitelist, so its isSwitch is
        // false.
        for (PatchInfo patchInfo : patchInfoMap.values()) {
            SwitchInfo switchInfo = switchMap.get(patchInfo.key);
            if (switchInfo != null) {
                patchInfo.switchInfo = switchInfo;
            } else {
                patchInfo.switchInfo = new SwitchInfo();
            }
            mergedPatchLst.add(patchInfo);
        }

        // The second pass adds switches that have no patch of the same key, each wrapped in a
        // blank PatchInfo whose fields are empty strings, so the list holds patches first and
        // these switches after.
        Iterator<SwitchInfo> iterator = switchMap.values().iterator();
        while (iterator.hasNext()) {
            SwitchInfo switchItem = iterator.next();
            PatchInfo tempInfo = patchInfoMap.get(switchItem.key);
            if (tempInfo == null) {
                tempInfo = new PatchInfo();
                tempInfo.switchInfo = switchItem;
                mergedPatchLst.add(tempInfo);
            }
        }

        return mergedPatchLst;
    }

    private static Map<String, SwitchInfo> covertSwitchInfo(String configStr) {
        Map<String, SwitchInfo> result = new HashMap<>();

        try {
            // Any failure, such as a null string, a missing key or a non-boolean enable, is caught
            // below, and the entries read before it are returned.
            JSONArray jsonArray = new JSONArray(configStr);
            if (jsonArray.length() == 0) {
                return result;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is read as text and then parsed again as an object.
                JSONObject itemObj = new JSONObject(jsonArray.getString(i));
                SwitchInfo info = new SwitchInfo();
                info.key = itemObj.getString("key");
                info.whiteList = itemObj.getString("whiteList");
                info.enabled = itemObj.getBoolean("enable");

                // A later element with the same key replaces an earlier one.
                result.put(info.key, info);
            }
        } catch (Exception e) {
            logger.e("covert switch info error", e);
        }

        return result;
    }

    private static Map<String, PatchInfo> covertPatchInfo(String configStr) {
        Map<String, PatchInfo> result = new HashMap<>();

        try {
            JSONArray jsonArray = new JSONArray(configStr);
            if (jsonArray.length() <= 0) {
                return result;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                // Unlike the switch array, elements here must be JSON objects; a duplicate key
                // again keeps the last entry, and a failure keeps the entries read so far.
                JSONObject itemObj = jsonArray.getJSONObject(i);

                PatchInfo info = new PatchInfo();
                info.appVersionList = itemObj.getString("appVersion");
                info.patchName = itemObj.getString("patchName");
                info.key = itemObj.getString("key");
                info.url = itemObj.getString("url");
                info.md5 = itemObj.getString("md5");

                result.put(info.key, info);
            }
        } catch (Exception e) {
            logger.e("covert bundle error", e);
        }

        return result;
    }

    public static class PatchInfo {
        public String patchName = "";
        public String appVersionList = "";
        public String key = "";
        public String url = "";
        public String md5 = "";

        public SwitchInfo switchInfo;

        /**
         * Splits on commas and looks for an exact match without trimming: with appVersionList
         * "4.1.0,4.2.0" and APP_VERSION "4.2.0" it returns true, but "4.1.0, 4.2.0" would not
         * match because of the space.
         */
        public boolean isValid() {
            if (TextUtils.isEmpty(appVersionList)) {
                return false;
            }

            String[] list = appVersionList.split(",");
            for (String version : list) {
                if (APP_VERSION.equals(version)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Only md5 and the extras are filled; the extras keys "url" and "md5" must match the ones
         * downloadFile reads.
         */
        public PatchManager.PatchServerInfo convert() {
            PatchManager.PatchServerInfo info = new PatchManager.PatchServerInfo();
            info.md5 = this.md5;
            Bundle extras = new Bundle();
            extras.putString("url", this.url);
            extras.putString("md5", this.md5);
            info.extras = extras;

            return info;
        }

    }

    public static class SwitchInfo {
        public String key = "";
        public String whiteList = "";
        public boolean enabled;

        /**
         * A whitelist match returns true even when enabled is false, while an empty whitelist or
         * no match falls back to enabled; for example, whiteList "u1,u2" with stored ID "u2" gives
         * true.
         */
        public boolean isSwitch() {
            if (!TextUtils.isEmpty(whiteList)) {
                String[] list = whiteList.split(",");
                if (list != null) {
                    String userId = getUserId();
                    for (String user : list) {
                        if (userId.equals(user)) {
                            return true;
                        }
                    }
                }
            }

            return enabled;
        }

        private String getUserId() {
            // Reads the stored account ID; null or empty becomes "", which no non-empty whitelist
            // entry equals.
            String userId = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getString("sp_key_unit_account_buyId", "");
            if (TextUtils.isEmpty(userId)) {
                userId = "";
            }
            return userId;
        }

        @Override
        public String toString() {
            JSONObject jSONObject = new JSONObject();
            try {

                // Calls isSwitch, so each log line reads storage and reports the state for the
                // current user.
                jSONObject.put("switch", this.isSwitch() ? "On" : "Off");

                jSONObject.put("key", this.key);
                jSONObject.put("whiteList", this.whiteList);
                jSONObject.put("enable", this.enabled);
            } catch (JSONException e) {
            }
            return jSONObject.toString();
        }
    }

    private static class PatchDownloadDelegate implements IDownloadDelegate {

        /**
         * Saves to a cache file named by the expected MD5 and reports success only after the
         * downloaded file's MD5 equals it.
         */
        public void downloadFile(Bundle extras, final IDownloadCallback downloadCallback) {
            String url = extras.getString("url");
            final String md5 = extras.getString("md5");
            ApiExecManager.getInstance().asyncThorDownloadRequest(url, getCachePath(md5), new Callback.DownloadCallback() {
                public void onDownloadProgress(long loaded, long total) {

                }

                public void onSuccess(File file) {
                    String originalMD5 = WDStringUtils.getFileMD5(file);
                    // A null on either side or any difference fails the download; equals is
                    // case-sensitive, so the configured MD5 must use the same letter case as
                    // WDStringUtils.getFileMD5.
                    if (md5 == null || originalMD5 == null || !md5.equals(originalMD5)) {
                        if (downloadCallback != null) {
                            downloadCallback.onDownloadFail("File is corrupt, url: " + url + ",md5:" + originalMD5 + ",md5:"+md5);
                        }
                        // Returning here keeps onDownloadSuccess from also running for a corrupt
                        // file.
                        return;
                    }

                    if (downloadCallback != null) {
                        downloadCallback.onDownloadSuccess(file);
                    }
                    logger.d("download patch file success, url: " + url);
                }

                public void onCancel() {
                }

                public void onFinished() {
                }

                // Network failures reach PatchUpdateHelper as a download failure carrying the URL.
                public void onFail(IRequestError error) {
                    logger.e("download patch file error, error:" + error.getErrorMsg() + ", url:" + url);
                    if (downloadCallback != null) {
                        downloadCallback.onDownloadFail("download patch file error, url:" + url);
                    }
                }
            });
        }

        private String getCachePath(String md5) {
            // The same MD5 always maps to the same path in the app cache directory.
            return new File(Framework.appContext().getCacheDir(), md5).getAbsolutePath();
        }

    }

}
