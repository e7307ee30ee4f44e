package com.jalnelix.android.lib.protocol.thor;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.client.core.ResponseHeaderInterceptor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the Thor gateway client (outside code, not in the repository). Requests go over real HTTP
 * (okhttp) to the gateway whose base address the system property {@value #GATEWAY_PROPERTY} gives, for
 * example {@code http://127.0.0.1:PORT} of the loopback gateway ({@code loopback.ThorGateway}); a request
 * without it fails. It holds the global response header interceptors and the JSON converter (fastjson).
 */
public class ThorManager {
    public static final String GATEWAY_PROPERTY = "thor.gateway";

    private static final ThorManager INSTANCE = new ThorManager();

    private final InterceptorManager interceptorManager = new InterceptorManager();
    private final AdapteeManager adapteeManager = new AdapteeManager();
    final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    public static ThorManager getInstance() {
        return INSTANCE;
    }

    public InterceptorManager getInterceptorManager() {
        return interceptorManager;
    }

    public AdapteeManager getAdapteeManager() {
        return adapteeManager;
    }

    /**
     * A client of the service interface: each method marked {@link ThorApi} sends that API's request (its Map
     * argument, if any) through {@link ThorBuilder} and hands the reply to its {@link ThorCallback} argument on
     * the main thread.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T getService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                ThorApi api = method.getAnnotation(ThorApi.class);
                if (api == null) {
                    return method.getDeclaringClass() == Object.class ? method.invoke(this, args) : null;
                }
                Map request = null;
                ThorCallback callback = null;
                for (Object arg : args == null ? new Object[0] : args) {
                    if (arg instanceof Map) {
                        request = (Map) arg;
                    } else if (arg instanceof ThorCallback) {
                        callback = (ThorCallback) arg;
                    }
                }
                ThorBuilder.newThorBuilder().setScope(api.scope()).setName(api.name()).setVersion(api.version())
                        .setRequest(request).setCallbackOnUI(true).executeAsync(callback);
                return null;
            }
        });
    }

    /** The gateway's base address, read on each request; null when it is not set. */
    static String gateway() {
        String base = System.getProperty(GATEWAY_PROPERTY);
        if (base == null || base.isEmpty()) {
            return null;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    public static class InterceptorManager {
        private final CopyOnWriteArrayList<ResponseHeaderInterceptor> responseHeaderInterceptors =
                new CopyOnWriteArrayList<>();

        public void addGlobalResponseHeaderInterceptor(ResponseHeaderInterceptor interceptor) {
            responseHeaderInterceptors.add(interceptor);
        }

        void onResponseHeaders(String path, Map<String, String> headers) {
            for (ResponseHeaderInterceptor interceptor : responseHeaderInterceptors) {
                try {
                    interceptor.intercept(path, headers);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class AdapteeManager {
        private final JsonConverter jsonConverter = new JsonConverter();

        public JsonConverter getJsonConverter() {
            return jsonConverter;
        }
    }

    /** JSON to objects and back, over fastjson. */
    public static class JsonConverter {
        public Object parseToObject(Type type, String json) {
            return JSON.parseObject(json, type);
        }

        public String toUglyJSONString(Object object) {
            return JSON.toJSONString(object);
        }
    }
}
