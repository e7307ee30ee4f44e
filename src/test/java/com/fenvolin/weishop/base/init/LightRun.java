package com.fenvolin.weishop.base.init;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.qualator.framework.bundle.BundleApplication;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.framework.init.IPluginInit;
import com.qualator.framework.init.InitTask;
import com.qualator.lib.light.ILightConnectListener;
import com.qualator.lib.light.LightHelper;
import com.qualator.lib.light.ipc.LightProcessCommunicator;
import com.qualator.lib.light.ipc.LightService;
import com.qualator.lib.light.ipc.MainProcessCommunicator;
import com.qualator.lib.light.msghandler.LightProcessMessageHandler;
import com.qualator.lib.light.msghandler.MainProcessMessageHandler;
import com.qualator.lib.light.network.ConnectionManager;
import com.qualator.lib.light.network.packet.PacketProcessor;
import com.qualator.lib.light.network.session.ReconnectManager;
import com.qualator.lib.light.network.session.SessionManager;
import com.qualator.lib.light.utils.LightUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loopback.LightServer;

/**
 * One run of Light against the loopback Light server, with the host's part of a single Robolectric
 * process: this pid is both the main process and ":light" (the light process first, so the light
 * side finds its name and the main side finds the package's), and LightService's binder is what
 * binding it hands out. The Light singletons get the state of a new process first.
 */
public final class LightRun {
    /** A bundle application whose task list holds the given tasks (IMLightTask only, by default). */
    public static class LightBundle extends BundleApplication implements IPluginInit {
        private final List<InitTask> tasks;

        LightBundle(InitTask... tasks) {
            // The list is a fixed-size view of the given tasks; the host only reads it.
            this.tasks = Arrays.asList(tasks);
        }

        @Override
        public void onCreateWhenInit() {
        }

        @Override
        public List<InitTask> getInitTaskList() {
            return tasks;
        }
    }

    /**
     * The launch casts this to HostApplication, so the test application must be one.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final LightServer server = new LightServer();

    /** Starts the server, runs IMLightTask as the host does, points Light at the server and binds. */
    LightRun(ILightConnectListener listener) throws Exception {
        this(listener, new IMLightTask());
    }

    /** The same with these tasks run as the host runs them. */
    LightRun(ILightConnectListener listener, InitTask... tasks) throws Exception {
        // start returns the loopback port that setDebug points Light at below.
        int port = server.start();
        // Reset comes before addConnectListener and launch: reset nulls the Light singletons, so a
        // listener added earlier would sit on an instance that is then dropped.
        hostPart(app);
        LightHelper.getInstance().addConnectListener(listener);
        ((HostApplication) app).launch(new LightBundle(tasks));
        // the bind reaches the client on the main looper: the setting is in place before it connects
        LightHelper.getInstance().setDebug(true, "127.0.0.1", port);
        // Running the main looper delivers the bind, so the client connects with the debug host
        // and port already set.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's part, before Light starts (here and in the start): a new process's Light, the process list, LightService's binder. */
    public static void hostPart(Application app) {
        reset();
        String packageName = app.getPackageName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Arrays.asList(process(packageName + ":light"), process(packageName)));
        LightService service = Robolectric.buildService(LightService.class).create().get();
        // Binding LightService by this component returns this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LightService.class), service.onBind(null));
    }

    void stop() {
        // Disconnect and clear reconnect state before the server stops.
        ConnectionManager.getInstance(app).disconnect();
        ReconnectManager.getInstance(app).reset();
        server.stop();
    }

    private static ActivityManager.RunningAppProcessInfo process(String name) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.pid = Process.myPid();
        return info;
    }

    /** The singletons outlive a test in the same JVM: give them the state of a new process. */
    private static void reset() {
        // PacketProcessor keeps static state of its own, which is cleared rather than nulled.
        PacketProcessor.clear();
        set(LightHelper.class, "mConnectHelper");
        set(MainProcessCommunicator.class, "mMainProcessCommunicator");
        set(LightProcessCommunicator.class, "mConnectProcessCommunicator");
        set(MainProcessMessageHandler.class, "mInstance");
        set(LightProcessMessageHandler.class, "mInstance");
        set(ConnectionManager.class, "mConnectionManager");
        set(SessionManager.class, "mConnectSessionManager");
        set(ReconnectManager.class, "mInstance");
        set(LightUtils.class, "mPreferenceEntry");
        set(LightUtils.class, "mProcessName");
    }

    private static void set(Class<?> type, String name) {
        // A null static field is what a new process starts with.
        ReflectionHelpers.setStaticField(type, name, null);
    }

    /**
     * This locks the list's own monitor, which Collections.synchronizedList guards itself with, so
     * a list filled on another thread is not copied mid-change.
     */
    static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }
}
