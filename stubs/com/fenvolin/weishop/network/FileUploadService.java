package com.fenvolin.weishop.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.net.upload.UploadConfig;
import com.fenvolin.weishop.network.api.IFileUploadService;
import com.fenvolin.weishop.network.api.IUploadListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the host's file upload service (outside code, not in the repository), registered as
 * "fileUpload_service": a multipart POST over okhttp to {@code UploadConfig.IMG_UPLOAD_URL}
 * ({@code IMG_GIF_UPLOAD_URL} for a GIF) with the params as form fields and the file as part "file". In
 * blocks ({@link UploadType#BLOCK}) the file goes as parts of {@value #BLOCK_SIZE} bytes with the fields
 * {@code upload_id}, {@code block_index} and {@code block_count}. A private upload adds {@code private=1}.
 * The server answers {@code {"status":{"code":0},"result":{"url":..., "url_":...}}}; the listener hears on the
 * upload's own thread.
 */
public class FileUploadService implements IFileUploadService {
    public static final String NAME = "fileUpload_service";
    static final int BLOCK_SIZE = 64 * 1024;

    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void uploadFile(Context context, final String filePath, final UploadImageType imageType,
                           final Map<String, String> params, final UploadType uploadType, final IUploadListener listener) {
        final String url = imageType == UploadImageType.GIF ? UploadConfig.IMG_GIF_UPLOAD_URL : UploadConfig.IMG_UPLOAD_URL;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload(url, new File(filePath), imageType, params, uploadType == UploadType.BLOCK, false, listener);
            }
        });
    }

    @Override
    public void uploadImagePrivately(Context context, final File file, final IUploadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload(UploadConfig.IMG_UPLOAD_URL, file, UploadImageType.JPG, null, false, true, listener);
            }
        });
    }

    private void upload(String url, File file, UploadImageType type, Map<String, String> params, boolean blocks,
                        boolean isPrivate, IUploadListener listener) {
        String path = file.getAbsolutePath();
        try {
            if (url == null || url.isEmpty()) {
                throw new IOException("no upload address");
            }
            long total = file.length();
            int count = blocks ? (int) Math.max(1, (total + BLOCK_SIZE - 1) / BLOCK_SIZE) : 1;
            String uploadId = UUID.randomUUID().toString();
            JSONObject result = null;
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                for (int i = 0; i < count; i++) {
                    byte[] block = new byte[(int) (blocks ? Math.min(BLOCK_SIZE, total - (long) i * BLOCK_SIZE) : total)];
                    in.readFully(block);
                    MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    if (params != null) {
                        for (Map.Entry<String, String> param : params.entrySet()) {
                            body.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
                        }
                    }
                    if (isPrivate) {
                        body.addFormDataPart("private", "1");
                    }
                    if (blocks) {
                        body.addFormDataPart("upload_id", uploadId);
                        body.addFormDataPart("block_index", String.valueOf(i));
                        body.addFormDataPart("block_count", String.valueOf(count));
                    }
                    body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(type.contentType), block));
                    result = post(url, body.build());
                    listener.onUploadProgress(Math.min(total, (long) (i + 1) * BLOCK_SIZE), total);
                }
            }
            listener.onSuccess(path, result.getString("url"), result.getString("url_"));
        } catch (Exception e) {
            listener.onFail(path, e);
        }
    }

    private JSONObject post(String url, RequestBody body) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            JSONObject reply = JSON.parseObject(response.body().string());
            JSONObject status = reply.getJSONObject("status");
            if (status == null || status.getIntValue("code") != 0) {
                throw new IOException("upload refused: " + (status == null ? reply : status.getString("message")));
            }
            return reply.getJSONObject("result");
        }
    }
}
