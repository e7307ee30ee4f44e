package com.qualator.framework.patch;

import android.os.Bundle;

/**
 * Stand-in for the plug-in framework's patch download delegate (the host, outside code): the bundle downloads
 * the patch that the extras of its server info name and reports the file to the callback.
 */
public interface IDownloadDelegate {
    void downloadFile(Bundle extras, IDownloadCallback callback);
}
