package com.jalnelix.android.lib.protocol.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the download library (outside code, not in the repository): a GET over okhttp into
 * {@code <dst>.tmp}, renamed to the destination when complete. A download that finds a part of the file there
 * resumes it with a Range request from its length (a 206 reply is appended, a 200 one starts over). The
 * callback runs on the network thread.
 */
public class WDDownload {
    private static final WDDownload INSTANCE = new WDDownload();
    private final OkHttpClient client = new OkHttpClient();

    public static WDDownload getInstance() {
        return INSTANCE;
    }

    public void downloadAsyncWithResume(final String url, final File dst, final WDSingleDownloadCallback callback) {
        final File part = new File(dst.getPath() + ".tmp");
        long have = part.isFile() ? part.length() : 0;
        Request.Builder request;
        try {
            request = new Request.Builder().url(url);
        } catch (RuntimeException e) {
            callback.onFail(e);
            return;
        }
        if (have > 0) {
            request.header("Range", "bytes=" + have + "-");
        }
        client.newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                long total;
                try {
                    if (!response.isSuccessful()) {
                        part.delete();
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    dst.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(part, response.code() == 206)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    total = part.length();
                    if (!part.renameTo(dst)) {
                        throw new IOException("cannot move " + part + " to " + dst);
                    }
                } catch (IOException e) {
                    callback.onFail(e);
                    return;
                } finally {
                    response.close();
                }
                callback.onDownloadProgress(total, total, 1f, 0);
                callback.onSuccess(dst, total);
            }
        });
    }
}
