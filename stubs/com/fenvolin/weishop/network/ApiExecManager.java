package com.fenvolin.weishop.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.weishop.network.annotation.HttpResponseParser;
import com.fenvolin.weishop.network.api.IRequestError;
import com.fenvolin.weishop.network.parser.ApiGsonParser;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorException;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the network bundle's request entry (outside code, not in the repository). A Thor request goes
 * to the gateway through the Thor stand-in ({@link ThorBuilder}), so its response headers reach the global
 * interceptors too. The callback runs on the main thread: {@code onSuccess} with the result (the JSON text
 * for a String callback, else the text that the type's {@link HttpResponseParser} or {@link ApiGsonParser}
 * takes out of the reply, parsed into the type) or {@code onFail}, then {@code onFinished}. A download is a plain
 * GET of the URL over okhttp into the file.
 */
public class ApiExecManager {
    private static final ApiExecManager INSTANCE = new ApiExecManager();
    private final OkHttpClient downloads = new OkHttpClient();

    public static ApiExecManager getInstance() {
        return INSTANCE;
    }

    public <T> void asyncThorRequest(String scope, String name, String version, Callback.CommonCallback<T> callback) {
        asyncThorRequest(scope, name, version, null, callback);
    }

    public <T> void asyncThorRequest(String scope, String name, String version, Map<String, String> params,
                                     final Callback.CommonCallback<T> callback) {
        Map<String, Object> request = params == null ? null : new HashMap<String, Object>(params);
        ThorBuilder.newThorBuilder().setScope(scope).setName(name).setVersion(version).setRequest(request)
                .setCallbackOnUI(true).send(new ThorBuilder.ReplyListener() {
                    @Override
                    public void onReply(JSONObject reply) {
                        JSONObject status = reply.getJSONObject("status");
                        if (status == null || status.getIntValue("code") != 0) {
                            finish(callback, null, status == null
                                    ? new RequestError(false, "reply without status", null)
                                    : new RequestError(true, status.getString("message"), status.getString("description")));
                            return;
                        }
                        Object result;
                        try {
                            result = toResult(reply, resultType(callback));
                        } catch (Exception e) {
                            finish(callback, null, new RequestError(false, "result does not parse: " + e, null));
                            return;
                        }
                        finish(callback, result, null);
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        finish(callback, null, new RequestError(false, exception.getMessage(), null));
                    }
                });
    }

    /** GETs the URL into the file; on the main thread: onDownloadProgress, onSuccess with the file or onFail, onFinished. */
    public void asyncThorDownloadRequest(final String url, final String filePath, final Callback.DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(filePath);
                IRequestError error = null;
                try (Response response = downloads.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    file.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream()) {
                        java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (IOException | RuntimeException e) {
                    error = new RequestError(false, e.toString(), url);
                }
                final IRequestError failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onDownloadProgress(file.length(), file.length());
                        }
                        finish(callback, file, failure);
                    }
                });
            }
        }, "download").start();
    }

    @SuppressWarnings("unchecked")
    private static <T> void finish(Callback.CommonCallback<T> callback, Object result, IRequestError error) {
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onFail(error);
        } else {
            callback.onSuccess((T) result);
        }
        callback.onFinished();
    }

    private static Object toResult(JSONObject reply, Type type) throws Exception {
        ApiGsonParser parser = new ApiGsonParser();
        if (type instanceof Class && ((Class<?>) type).isAnnotationPresent(HttpResponseParser.class)) {
            parser = ((Class<?>) type).getAnnotation(HttpResponseParser.class).parser().newInstance();
        }
        String text = parser.parse(reply);
        return type == String.class || text == null ? text : JSON.parseObject(text, type);
    }

    /** The T of the callback's CommonCallback&lt;T&gt; (or of the callback class it extends); String when not given. */
    private static Type resultType(Object callback) {
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                return argument((ParameterizedType) superType);
            }
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType) {
                    return argument((ParameterizedType) t);
                }
            }
        }
        return String.class;
    }

    private static Type argument(ParameterizedType type) {
        Type argument = type.getActualTypeArguments()[0];
        return argument instanceof Class || argument instanceof ParameterizedType ? argument : String.class;
    }

    private static class RequestError implements IRequestError {
        private final boolean apiError;
        private final String message;
        private final String description;

        RequestError(boolean apiError, String message, String description) {
            this.apiError = apiError;
            this.message = message;
            this.description = description;
        }

        @Override
        public boolean isApiError() {
            return apiError;
        }

        @Override
        public String getErrorMsg() {
            return message;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return "RequestError{api=" + apiError + ", message=" + message + ", description=" + description + "}";
        }
    }
}
