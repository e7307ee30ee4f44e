package com.jalnelix.android.lib.protocol.download;

import java.io.File;

/** Stand-in for the download library's callback (outside code, not in the repository). */
public interface WDSingleDownloadCallback {
    void onSuccess(File file, long totalSize);

    void onDownloadProgress(long downLoadSize, long totalSize, float progress, long speed);

    void onFail(Throwable ex);
}
