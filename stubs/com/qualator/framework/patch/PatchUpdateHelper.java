package com.qualator.framework.patch;

import android.content.Context;
import android.util.Log;

import com.fenvolin.android.lib.wdutils.WDStringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the plug-in framework's patch updater (the host, outside code). A patch whose md5 is the
 * applied one is skipped; any other is downloaded through the bundle's delegate, and a file whose md5 is the
 * server's is kept as the applied patch: moved to {@code <app dir "patch">/<md5>.apk}, its md5 recorded in the
 * preference file {@value #PREFS}. Outcomes are logged under the tag {@value #TAG}.
 */
public final class PatchUpdateHelper {
    static final String TAG = "PatchUpdateHelper";
    static final String PREFS = "qualator_patch";
    private static final String KEY_APPLIED = "applied_md5";

    private PatchUpdateHelper() {
    }

    public static void updatePatch(Context context, final PatchManager.PatchServerInfo info, IDownloadDelegate delegate) {
        final Context app = context.getApplicationContext();
        if (info.md5 != null && info.md5.equals(app.getSharedPreferences(PREFS, 0).getString(KEY_APPLIED, null))) {
            Log.i(TAG, "patch " + info.md5 + " is applied already");
            return;
        }
        delegate.downloadFile(info.extras, new IDownloadCallback() {
            @Override
            public void onDownloadSuccess(File file) {
                String md5 = WDStringUtils.getFileMD5(file);
                if (md5 == null || !md5.equalsIgnoreCase(info.md5)) {
                    onDownloadFail("md5 " + md5 + " is not the server's " + info.md5);
                    return;
                }
                try {
                    File kept = new File(app.getDir("patch", Context.MODE_PRIVATE), md5 + ".apk");
                    Files.move(file.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    app.getSharedPreferences(PREFS, 0).edit().putString(KEY_APPLIED, md5).apply();
                    Log.i(TAG, "patch applied: " + kept);
                } catch (IOException e) {
                    onDownloadFail(e.toString());
                }
            }

            @Override
            public void onDownloadFail(String reason) {
                Log.w(TAG, "patch " + info.md5 + " not applied: " + reason);
            }
        });
    }
}
