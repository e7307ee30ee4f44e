package com.jalnelix.android.lib.protocol.thor;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the Thor gateway client's request builder (outside code, not in the repository). A request
 * is an HTTP POST of the request map as JSON to {@code <gateway>/<scope>/<name>/<version>}; the gateway
 * answers {@code {"status":{"code":0,"message":...},"result":...}}. Every response's headers go to the
 * global response header interceptors first, on the network thread; the callback then runs on the main
 * thread when callback-on-UI is set, else on the network thread.
 */
public class ThorBuilder {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /** Gets a gateway reply as a whole, before its status is looked at. */
    public interface ReplyListener {
        void onReply(JSONObject reply);

        void onFailure(ThorException exception);
    }

    private String scope;
    private String name;
    private String version;
    private Map<String, Object> request;
    private boolean callbackOnUI = true;

    public static ThorBuilder newThorBuilder() {
        return new ThorBuilder();
    }

    public ThorBuilder setScope(String scope) {
        this.scope = scope;
        return this;
    }

    public ThorBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ThorBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    public ThorBuilder setRequest(Map<String, Object> request) {
        this.request = request;
        return this;
    }

    public ThorBuilder setCallbackOnUI(boolean callbackOnUI) {
        this.callbackOnUI = callbackOnUI;
        return this;
    }

    public void executeAsync(final ThorCallback callback) {
        final Type type = modelType(callback);
        send(new ReplyListener() {
            @Override
            public void onReply(JSONObject reply) {
                JSONObject status = reply.getJSONObject("status");
                int code = status == null ? -1 : status.getIntValue("code");
                String message = status == null ? "reply without status" : status.getString("message");
                if (code != 0) {
                    callback.onFailure(new ThorException(code, message));
                    return;
                }
                Object model;
                try {
                    String result = reply.getString("result");
                    model = type == String.class || result == null ? result
                            : ThorManager.getInstance().getAdapteeManager().getJsonConverter().parseToObject(type, result);
                } catch (RuntimeException e) {
                    callback.onFailure(new ThorException(-1, "result does not parse: " + e, e));
                    return;
                }
                callback.onSuccess(new ThorStatus(code, message), model);
            }

            @Override
            public void onFailure(ThorException exception) {
                callback.onFailure(exception);
            }
        });
    }

    /** Sends the request and hands the parsed reply, or the failure, to the listener. */
    public void send(final ReplyListener listener) {
        final String path = "/" + scope + "/" + name + "/" + version;
        String base = ThorManager.gateway();
        if (base == null) {
            deliver(listener, null, new ThorException(-1, "no gateway: system property "
                    + ThorManager.GATEWAY_PROPERTY + " is not set"));
            return;
        }
        String body = JSON.toJSONString(request == null ? new HashMap<String, Object>() : request);
        Request httpRequest = new Request.Builder().url(base + path).post(RequestBody.create(JSON_TYPE, body)).build();
        ThorManager.getInstance().client.newCall(httpRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, new ThorException(-1, path + ": " + e, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Map<String, String> headers = new HashMap<>();
                    for (String header : response.headers().names()) {
                        headers.put(header.toLowerCase(Locale.US), response.header(header));
                    }
                    ThorManager.getInstance().getInterceptorManager().onResponseHeaders(path, headers);
                    String text = response.body().string();
                    if (!response.isSuccessful()) {
                        deliver(listener, null, new ThorException(response.code(), path + ": HTTP " + response.code()));
                        return;
                    }
                    deliver(listener, JSON.parseObject(text), null);
                } catch (IOException | RuntimeException e) {
                    deliver(listener, null, new ThorException(-1, path + ": " + e, e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final ReplyListener listener, final JSONObject reply, final ThorException failure) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    listener.onFailure(failure);
                } else {
                    listener.onReply(reply);
                }
            }
        };
        if (callbackOnUI) {
            new Handler(Looper.getMainLooper()).post(delivery);
        } else {
            delivery.run();
        }
    }

    /** The T of the callback's ThorCallback&lt;T&gt;; String when it is not given. */
    private static Type modelType(Object callback) {
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ThorCallback.class) {
                    Type argument = ((ParameterizedType) t).getActualTypeArguments()[0];
                    return argument instanceof Class || argument instanceof ParameterizedType ? argument : String.class;
                }
            }
        }
        return String.class;
    }
}
