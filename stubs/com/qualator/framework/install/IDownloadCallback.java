package com.qualator.framework.install;

import java.io.File;

/** Stand-in for the plug-in framework's bundle download callback (the host, outside code). */
public interface IDownloadCallback {
    void onDownloadSuccess(File file);

    void onDownloadFail(String reason);
}
