package com.fenvolin.android.kdnetworkadapter;

import com.fenvolin.weishop.network.ApiExecManager;
import com.fenvolin.weishop.network.Callback;
import com.qualator.framework.Framework;

import java.io.File;

/**
 * Stand-in for the network adapter's HttpManager (outside code, not in the repository): a GET with a download
 * callback downloads the URL over the network bundle ({@link ApiExecManager}) into a new file under
 * {@code <cache>/http_download}; the callback runs on the main thread.
 */
public class HttpManager {
    private static final HttpManager INSTANCE = new HttpManager();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public void asyncGet(RequestInfo requestInfo, Callback.DownloadCallback callback) {
        File file = new File(new File(Framework.appContext().getCacheDir(), "http_download"), System.nanoTime() + ".download");
        ApiExecManager.getInstance().asyncThorDownloadRequest(requestInfo.url, file.getPath(), callback);
    }
}
