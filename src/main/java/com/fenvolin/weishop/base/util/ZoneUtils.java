/*
 * Loads area-code entries from a JSON array in the assets and caches the list behind a weak
 * reference, so it is parsed again once garbage collection clears it. Loading is synchronized, so
 * only one thread parses at a time. findZoneInfoByCode reuses that list and scans it for a code.
 */
package com.fenvolin.weishop.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenvolin.android.lib.wdutils.WDFileUtils;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.weishop.base.model.ZoneInfo;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ZoneUtils {
    static Logger logger = new Logger("ZoneUtils");
    private static WeakReference<List<ZoneInfo>> mZoneListReference;

    /**
     * 获取区号列表
     */
    public synchronized static List<ZoneInfo> getZoneInfoList(Context context) {
        // A cleared or never-set reference falls through to a fresh load from the asset.
        if (mZoneListReference != null && mZoneListReference.get() != null) {
            return mZoneListReference.get();
        }
        // On a missing, empty or unparsable asset the caller gets an empty list, not null.
        List<ZoneInfo> result = new ArrayList<>();
        InputStream is = null;
        try {
            is = context.getAssets().open("zh_zero_code.txt");
            String jsondata = WDFileUtils.readStringFromIS(is);
            if (!TextUtils.isEmpty(jsondata)) {
                JSONArray jResult = JSON.parseArray(jsondata);
                for (int i = 0; i < jResult.size(); i++) {
                    try {
                        // Each entry supplies keys c, n and i. A malformed entry is reported and
                        // skipped, and the remaining entries still load.
                        int code = jResult.getJSONObject(i).getIntValue("c");
                        String name = jResult.getJSONObject(i).getString("n");
                        String indexStr = jResult.getJSONObject(i).getString("i");
                        ZoneInfo info = new ZoneInfo(code, name, indexStr);
                        result.add(info);
                    } catch (Exception e) {
                        WDBusinessUtils.dealWithException(e);
                    }
                }
            }

        } catch (Exception e1) {
            logger.e("load default category error", e1);
            WDBusinessUtils.dealWithException(e1);
        } finally {
            // The stream is closed whether or not parsing succeeded, and a failure while closing
            // is only reported.
            try {
                if (null != is) {
                    is.close();
                    is = null;
                }
            } catch (Exception e) {
                WDBusinessUtils.dealWithException(e);
            }
        }
        mZoneListReference = new WeakReference<>(result);
        return mZoneListReference.get();
    }

    public static ZoneInfo findZoneInfoByCode(Context context, int code) {
        List<ZoneInfo> result = getZoneInfoList(context);

        // Linear scan: the first entry with an equal code wins, and null means no match.
        for (ZoneInfo info : result) {
            if (code == info.mCode) {
                return info;
            }
        }
        return null;
    }
}
