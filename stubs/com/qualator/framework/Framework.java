package com.qualator.framework;

import android.app.Application;
import android.content.Context;

import com.qualator.framework.install.HostRuntimeArgs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the plug-in framework's Framework (the host, outside code, not in the repository): the host's
 * application and context, and the registry of the services that the host hands out by name. The host stand-in
 * and the service stand-ins fill it through {@link #register}.
 */
public final class Framework {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    private Framework() {
    }

    public static Application app() {
        return HostRuntimeArgs.mApplication;
    }

    public static Context appContext() {
        Application app = HostRuntimeArgs.mApplication;
        return app == null ? null : app.getApplicationContext();
    }

    /** The service registered under the name, or null. */
    public static Object service(String name) {
        return name == null ? null : SERVICES.get(name);
    }

    /** Registers (or, with a null service, removes) the service handed out under the name. */
    public static void register(String name, Object service) {
        if (service == null) {
            SERVICES.remove(name);
        } else {
            SERVICES.put(name, service);
        }
    }
}
