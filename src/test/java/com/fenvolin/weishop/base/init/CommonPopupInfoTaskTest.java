/*
 * Serves a popup list from a loopback gateway and follows it from CommonPopupInfoTask into storage
 * and onto a page's dialog. setUp writes two popups for page shop_home, both using a generated
 * PNG, and maps shop_home to the alias that ShopHomePage sets. One test launches the task through
 * a bundle, shows the first popup, closes it, and checks that the page's other popup does not show
 * again that day. The other test seeds the shown-key list and checks that stored popups are
 * dropped only when their whole key matches.
 */
package com.fenvolin.weishop.base.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.weishop.base.model.CommonPopupUpViewInfo;
import com.fenvolin.weishop.base.ui.activity.BaseCompatActivity;
import com.fenvolin.weishop.base.util.WDCommonPopupViewManager;
import com.fenvolin.weishop.configcenter.GatewayRun;
import com.fenvolin.weishop.library.base.R;
import com.qualator.framework.bundle.BundleApplication;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.framework.init.IPluginInit;
import com.qualator.framework.init.InitTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** Marketing popups: fetched by the page_switch task from the gateway, shown by the page they are for. */
@RunWith(RobolectricTestRunner.class)
public class CommonPopupInfoTaskTest {
    /**
     * Path of the popup list under the gateway folder, written by setUp.
     */
    private static final String POPUPS = "pbserver/popupview.list/1.0.json";
    /**
     * LATER is written first in the file but has sort 2; %s takes the image URL.
     */
    private static final String LATER = "{'page_id':'shop_home','popup_id':'p2','popup_type':'1','sort':'2',"
            + "'big_title':'Later','img':'%s'}";
    /**
     * FIRST carries every field the dialog shows, and with sort 1 it is the popup shown first.
     */
    private static final String FIRST = "{'page_id':'shop_home','popup_id':'p1','popup_type':'1','sort':'1',"
            + "'big_title':'New shop gift','small_title':'Coupons for your first orders','btn_title':'Get',"
            + "'jump_url':'https://h5.mall.example/gift','img':'%s'}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A bundle whose only start-up task is CommonPopupInfoTask, so launching it runs that task
     * alone.
     */
    public static class PopupBundle extends BundleApplication implements IPluginInit {
        @Override
        public void onCreateWhenInit() {
        }

        @Override
        public List<InitTask> getInitTaskList() {
            return Collections.<InitTask>singletonList(new CommonPopupInfoTask());
        }
    }

    /** A page of another bundle, the popups' caller. */
    public static class ShopHomePage extends BaseCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The alias that setUp maps shop_home to, and the one later passed to
            // checkShowCommonPopupView.
            setCurPageAlias("ShopHomePage");
        }

        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup pageLayout, Bundle savedInstanceState) {
            // An empty content view is enough, because the popup appears as a dialog rather than
            // in the page layout.
            return new FrameLayout(this);
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private GatewayRun run;
    private String image;

    @Before
    public void setUp() throws Exception {
        File data = folder.newFolder("gateway");
        run = new GatewayRun(data);
        File png = folder.newFile("popup.png");
        // A blank 200 by 120 PNG, loaded through a file URI so the dialog's ImageView gets a
        // drawable.
        ImageIO.write(new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB), "png", png);
        image = png.toURI().toString();
        File popups = new File(data, POPUPS);
        popups.getParentFile().mkdirs();
        String list = "{'list':[" + String.format(LATER, image) + "," + String.format(FIRST, image) + "]}";
        // The templates are written with single quotes and turned into double quotes here to make
        // valid JSON.
        Files.write(popups.toPath(), list.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // Maps the page_id of both popups to the alias that ShopHomePage sets.
        WDCommonPopupViewManager.COMMON_POPUP_VIEW.put("shop_home", "ShopHomePage");
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private String stored(String key) {
        // Returns "" for an unset key, which awaitStoredPopups reads as nothing stored yet.
        return WDPreferenceUtils.loadString(context, key, "");
    }

    private void awaitStoredPopups() throws Exception {
        UpdateRun.await(() -> {
            // Each poll also idles the main looper, so work the task posts there runs while the
            // test waits.
            shadowOf(Looper.getMainLooper()).idle();
            return !stored("SP_KEY_COMMON_POPUP_VIEW_STR").isEmpty();
        });
    }

    private static int key(String popup) {
        // Computes a popup's key the way the stored list holds it, by parsing the same JSON into
        // CommonPopupUpViewInfo.
        return JSON.parseObject(popup.replace('\'', '"'), CommonPopupUpViewInfo.class).getKey();
    }

    @Test
    public void pageShowsItsFirstPopupOnceADay() throws Exception {
        ((HostApplication) context).launch(new PopupBundle());
        // The bundle launch above runs the task; the page is then built, and the test waits until
        // the popup list is stored.
        ShopHomePage page = Robolectric.buildActivity(ShopHomePage.class).setup().get();
        awaitStoredPopups();
        // Both popups are stored, whatever their sort.
        assertEquals(2, JSON.parseArray(stored("SP_KEY_COMMON_POPUP_VIEW_STR")).size());

        page.getMulDialogManager().checkShowCommonPopupView("ShopHomePage");
        // The check runs on its own thread (joined by name further down), so each poll sleeps
        // briefly and idles the looper until a dialog exists.
        UpdateRun.await(() -> {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog() != null;
        });
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The popup with the lowest sort is shown, not the one written first in the file.
        assertEquals("New shop gift", ((TextView) popup.findViewById(R.id.popup_view_title)).getText().toString());
        assertEquals("Coupons for your first orders",
                ((TextView) popup.findViewById(R.id.popup_view_content)).getText().toString());
        assertNotNull(((ImageView) popup.findViewById(R.id.popup_view_img)).getDrawable());
        // the size check a second later keeps a popup that laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(popup.isShowing());

        // Closing records the popup's key and a date for shop_home; the date is awaited below.
        popup.findViewById(R.id.close_layout).performClick();
        assertFalse(popup.isShowing());
        UpdateRun.await(() -> WDPreferenceUtils.loadLong(context, "page_id_date_shop_home", 0) > 0);
        // Shown keys are stored with a comma before each one; here there is a single key.
        assertEquals("," + key(String.format(FIRST, image)), stored("SP_KEY_HAS_SHOW_POPUP_VIEW_STR"));

        // the other popup of the page waits for tomorrow
        page.getMulDialogManager().checkShowCommonPopupView("ShopHomePage");
        // Joins the check thread by its name so its decision is made before the dialog is
        // inspected; a thread that has already ended is simply not found.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("checkShowCommonPopupViewThread".equals(thread.getName())) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No new dialog appeared, so the latest is still the closed first popup.
        assertSame(popup, ShadowDialog.getLatestDialog());
        assertFalse(popup.isShowing());
    }

    @Test
    public void dropsTheShownKeysOnlyWhole() throws Exception {
        int first = key(String.format(FIRST, image));
        int later = key(String.format(LATER, image));
        // a shown key whose digits hold the other popup's key does not hide it
        WDPreferenceUtils.saveString(context, "SP_KEY_HAS_SHOW_POPUP_VIEW_STR", "," + later + "7," + first);

        // Runs the task directly at the page_switch moment, with no bundle or page involved.
        new CommonPopupInfoTask().execute(InitTask.TaskRuntime.page_switch);
        awaitStoredPopups();
        List<CommonPopupUpViewInfo> kept = JSON.parseArray(stored("SP_KEY_COMMON_POPUP_VIEW_STR"), CommonPopupUpViewInfo.class);
        // Only first was dropped, because only its key matches a whole entry.
        assertEquals(1, kept.size());
        assertEquals(later, kept.get(0).getKey());
    }
}
