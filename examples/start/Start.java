package start;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.weishop.base.init.LightRun;
import com.fenvolin.weishop.base.init.SplashInitTask;
import com.fenvolin.weishop.configcenter.ConfigCenter;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.qualator.framework.bundle.BundleApplication;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.lib.light.LightHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import loopback.LightServer;
import loopback.ThorGateway;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): does the host's part and no more. It starts the loopback gateway over a copy of
 * examples/data (where "${gateway}" becomes the gateway's address) and the Light stand-in, and points the bundle
 * at them; boots the app as the host does (the manifest's HostApplication, which starts BaseLibraryApplication
 * and its application tasks); opens the page that -Dpage names (by default a search page), takes the app to the
 * background and back, prints what ran and writes a PNG of the page's window under target/ (none for a page that
 * closes itself in onCreate).
 * Run by `mvn -q -Pstart test [-Dpage=<activity class>]`; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Start.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Used when -Dpage is unset or empty.
     */
    private static final String DEFAULT_PAGE = "com.fenvolin.weishop.base.ui.activity.BaseCompatSearchActivity";
    private static ThorGateway gateway;
    private static LightServer lightServer;
    private static int lightPort;

    /** HostApplication with Light's host part, done before it loads the bundle and after the bundle's start. */
    public static class Host extends HostApplication {
        @Override
        public List<String> launch(BundleApplication bundleApplication) {
            // Light's host part runs before super.launch, so it is in place before the bundle
            // loads.
            LightRun.hostPart(this);
            List<String> ran = super.launch(bundleApplication);
            // IMLightTask has started Light: it goes to the Light stand-in before the main looper delivers the bind
            LightHelper.getInstance().setDebug(true, "127.0.0.1", lightPort);
            System.out.println("bundle started: " + bundleApplication.getClass().getName() + ", application tasks: " + ran);
            return ran;
        }
    }

    @BeforeClass
    public static void startServers() throws Exception {
        // The gateway serves from target/start-data, so the copy below must land there. The
        // gateway starts first because its address is known only once it listens, and that address
        // is written into the copied JSON.
        File data = new File("target/start-data");
        gateway = new ThorGateway(data);
        String address = gateway.start();
        copy(new File("examples/data"), data, address);
        // This must be set before the app boots, which happens after this @BeforeClass.
        System.setProperty(ThorManager.GATEWAY_PROPERTY, address);
        lightServer = new LightServer();
        // Host.launch reads lightPort, so the Light server must have started here.
        lightPort = lightServer.start();
    }

    @AfterClass
    public static void stopServers() {
        gateway.stop();
        lightServer.stop();
    }

    @Test
    public void start() throws Exception {
        // Gives the application tasks started at boot 2 s to finish before the page opens.
        idle(2000);
        // An empty -Dpage counts as unset.
        String page = System.getProperty("page", "");
        if (page.isEmpty()) {
            page = DEFAULT_PAGE;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> pageClass = (Class<? extends Activity>) Class.forName(page);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(pageClass).create();
        // A page that calls finish() in onCreate reports isFinishing() here. It then gets no
        // start, no resume and no PNG.
        boolean opened = !controller.get().isFinishing();
        if (opened) {
            // postCreate(null) passes no saved state, as for a fresh launch.
            controller.start().postCreate(null).resume().visible();
            System.out.println("page opened: " + page);
            idle(1000);
            // Pause and stop, then restart, start and resume, stand for the background-and-back
            // round trip.
            controller.pause().stop();
            System.out.println("app in the background");
            controller.restart().start().resume();
            System.out.println("app in the foreground");
        } else {
            // as on Android, a page that finished in onCreate is neither started nor stopped
            controller.destroy();
            System.out.println("page closed by itself: " + page);
        }
        // Gives 3 s for work started by the page and the round trip to finish before the report.
        idle(3000);

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only these tags are printed, and all other log lines are left out.
            if (item.tag.matches("InitTaskRunner|HostApplication|IMLightTask|BifrostRegisterTask")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println("config versions applied: static " + ConfigCenter.getInstance().getStaticVersion()
                + ", abtest " + ConfigCenter.getInstance().getAbTestVersion());
        System.out.println("Light connected: " + LightHelper.getInstance().isConnect() + ", the Light server got "
                + lightServer.commands());
        Context app = controller.get().getApplication();
        System.out.println("splash saved: id " + WDPreferenceUtils.loadString(app, "sp_key_splash_id", "")
                + ", image " + SplashInitTask.isSplashImageCached());
        for (ThorGateway.Received request : gateway.requests()) {
            System.out.println("gateway got: " + request.path);
        }
        // A page that closed itself has no window to draw.
        if (!opened) {
            return;
        }
        View window = controller.get().getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, so a window not laid out yet still gets a
        // 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Named after the page's simple class name, so a later run of the same page overwrites its
        // PNG.
        File png = new File("target/start-" + pageClass.getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window drawn to " + png);
    }

    /** Copies the example's data, with the gateway's address in its JSON documents. */
    private static void copy(File from, File to, String address) throws IOException {
        // listFiles returns null for a missing directory, and then nothing is copied.
        File[] files = from.listFiles();
        for (File file : files == null ? new File[0] : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copy(file, target, address);
            } else if (file.getName().endsWith(".json")) {
                target.getParentFile().mkdirs();
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                Files.write(target.toPath(), text.replace("${gateway}", address).getBytes(StandardCharsets.UTF_8));
            } else {
                target.getParentFile().mkdirs();
                Files.copy(file.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Lets the background work of the tasks finish, running what it posts to the main thread. */
    private static void idle(long millis) throws InterruptedException {
        // This is a wall-clock loop that idles the main looper every 50 ms. Work posted from
        // background threads runs within about 50 ms, and idle(2000) makes about 40 passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
