package com.qualator.framework.install;

import android.os.Bundle;

import java.io.File;

/**
 * Stand-in for the plug-in framework's bundle download delegate (the host, outside code): the bundle
 * downloads the named bundle, with the extras of its server info, and reports the file to the callback.
 */
public interface IDownloadDelegate {
    void downloadFile(String bundleName, Bundle extras, File dst, IDownloadCallback callback);
}
