package com.android.jalnelix.zeus.dync;

import android.text.TextUtils;

import com.fenvolin.android.lib.wdutils.WDStringUtils;

import java.io.File;

/**
 * Checks a downloaded bundle against the md5 that the server gives for it.
 */
public class BundleMd5Verifier {

    /** True when the file's md5 is the expected one (hex, either case); false for a missing file or md5. */
    public static boolean verify(File file, String md5) {
        if (file == null || TextUtils.isEmpty(md5)) {
            return false;
        }
        // The match ignores case, so upper- and lower-case hex both pass. A null from getFileMD5
        // counts as a mismatch.
        String fileMd5 = WDStringUtils.getFileMD5(file);
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
    }
}
