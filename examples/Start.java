import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fenvolin.weishop.configcenter.ConfigCenter;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.lib.light.LightHelper;
import com.qualator.lib.light.ipc.LightService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import loopback.LightServer;
import loopback.ThorGateway;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): does the host's part and no more. It starts the loopback gateway over examples/data and
 * points the bundle at it, boots the app as the host does (the manifest's HostApplication, which starts
 * BaseLibraryApplication and its application tasks), opens the page that -Dpage names, takes the app to the
 * background and back, prints what ran and writes a PNG of the page's window under target/.
 * Run by `mvn -q -Pstart test [-Dpage=<activity class>]`; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String DEFAULT_PAGE = "com.fenvolin.weishop.base.ui.activity.BaseCompatSearchActivity";
    private static ThorGateway gateway;
    private static LightServer lightServer;
    private static int lightPort;

    @BeforeClass
    public static void startServers() throws Exception {
        gateway = new ThorGateway(new File("examples/data"));
        System.setProperty(ThorManager.GATEWAY_PROPERTY, gateway.start());
        lightServer = new LightServer();
        lightPort = lightServer.start();
    }

    @AfterClass
    public static void stopServers() {
        gateway.stop();
        lightServer.stop();
    }

    @Test
    public void start() throws Exception {
        bindLight();
        shadowOf(Looper.getMainLooper()).idle();
        String page = System.getProperty("page", "");
        if (page.isEmpty()) {
            page = DEFAULT_PAGE;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> pageClass = (Class<? extends Activity>) Class.forName(page);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(pageClass).setup();
        System.out.println("page opened: " + page);
        controller.pause().stop();
        System.out.println("app in the background");
        controller.restart().start().resume();
        System.out.println("app in the foreground");
        idle(3000);

        System.out.println("config versions applied: static " + ConfigCenter.getInstance().getStaticVersion()
                + ", abtest " + ConfigCenter.getInstance().getAbTestVersion());
        for (ThorGateway.Received request : gateway.requests()) {
            System.out.println("gateway got: " + request.path);
        }
        System.out.println("light server got: " + lightServer.commands());
        View window = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start-" + pageClass.getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window drawn to " + png);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.matches("(?i).*(InitTaskRunner|HostApplication|light|bifrost|config|splash).*")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }

    /**
     * Light's host part in the one process (README, LightServer): this pid is "<package>:light" and then
     * "<package>", binding LightService hands out its binder, and Light, which IMLightTask has started, goes to
     * the Light stand-in before the main looper delivers the bind.
     */
    private static void bindLight() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo light = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":light", android.os.Process.myPid(), null);
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(light, main));
        LightService service = Robolectric.buildService(LightService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app, LightService.class), service.onBind(null));
        LightHelper.getInstance().setDebug(true, "127.0.0.1", lightPort);
    }

    /** Lets the background work of the tasks finish, running what it posts to the main thread. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
