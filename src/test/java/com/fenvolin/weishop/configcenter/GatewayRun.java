package com.fenvolin.weishop.configcenter;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import loopback.ThorGateway;

/** A loopback gateway for one test, with the config center's state set back to a fresh process's. */
public final class GatewayRun {
    public final ThorGateway gateway;
    private final File data;

    public GatewayRun(File data) throws Exception {
        this.data = data;
        gateway = new ThorGateway(data);
        // start returns the gateway's address; ThorManager reads it from this system property.
        System.setProperty(ThorManager.GATEWAY_PROPERTY, gateway.start());
        reset(ConfigCenter.getInstance());
    }

    public void stop() {
        gateway.stop();
        // Cleared so that a later test never reaches a stopped gateway.
        System.clearProperty(ThorManager.GATEWAY_PROPERTY);
    }

    /** Serves the config document as version {@code version} of appconf.static or appconf.abtest. */
    public void putConfig(String name, long version, String json) throws IOException {
        // The folder matches the API path "/phenix/<name>/1.0" that versionsAsked filters on.
        File folder = new File(data, "phenix/" + name + "/1.0");
        folder.mkdirs();
        // Single quotes become double quotes; any single quote meant as a character in a value is
        // changed too.
        Files.write(new File(folder, version + ".json").toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** The "version" that each request to the named config API sent, oldest first. */
    public List<String> versionsAsked(String name) {
        List<String> versions = new ArrayList<>();
        for (ThorGateway.Received request : gateway.requests()) {
            if (request.path.equals("/phenix/" + name + "/1.0")) {
                // The "version" field of the request body is the config version the client already
                // holds.
                versions.add(request.body.getString("version"));
            }
        }
        return versions;
    }

    /** The singleton outlives a test in the same JVM: give it the state of a new process. */
    private static void reset(ConfigCenter center) throws Exception {
        set(center, "inited", false);
        set(center, "mContext", null);
        set(center, "mStaticConfigJSON", null);
        set(center, "mABTestConfigJSON", null);
        set(center, "mStaticVersion", -1L);
        set(center, "mAbTestVersion", -1L);
        set(center, "mLastMutiVersionUpdate", 0L);
        // Emptied in place, so an earlier test's listeners are not told of this test's changes.
        Field listeners = ConfigCenter.class.getDeclaredField("mConfigChangeListenerList");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(center)).clear();
    }

    /**
     * Private fields set by reflection: a renamed field in ConfigCenter makes getDeclaredField
     * throw NoSuchFieldException.
     */
    private static void set(ConfigCenter center, String name, Object value) throws Exception {
        Field field = ConfigCenter.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(center, value);
    }
}
