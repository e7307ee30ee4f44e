package com.fenvolin.lib.statistics;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the statistics library's common header (outside code, not in the repository): the client's
 * id (cuid), made once and kept in the preference file "analysis_common_header".
 */
public final class AnalysisCommonHeader {
    private AnalysisCommonHeader() {
    }

    public static synchronized String getKDCuid(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("analysis_common_header", Context.MODE_PRIVATE);
        String cuid = prefs.getString("cuid", null);
        if (cuid == null) {
            cuid = UUID.randomUUID().toString();
            prefs.edit().putString("cuid", cuid).apply();
        }
        return cuid;
    }
}
