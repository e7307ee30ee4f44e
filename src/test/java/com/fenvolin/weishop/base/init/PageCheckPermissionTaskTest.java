/*
 * Tests that PageCheckPermissionTask, run by launching a bundle through the host, shows an alert
 * on a signed-in page that keeps the page's own queued dialog hidden until the alert is answered,
 * and shows no alert when the config switch is "0". Each test serves the
 * "system.showFilePermission" switch from a loopback gateway and waits until the config agent
 * returns it. It then signs in, launches the bundle, opens the page and queues one tips-level
 * dialog. The negative button releases that dialog at once, while the positive button first
 * requests WRITE_EXTERNAL_STORAGE and releases it only after the permission result is delivered.
 */
package com.fenvolin.weishop.base.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.weishop.account.api.IUnitAccountService;
import com.fenvolin.weishop.base.ui.activity.BaseCompatActivity;
import com.fenvolin.weishop.base.util.WDMulDialogManager;
import com.fenvolin.weishop.configcenter.ConfigCenter;
import com.fenvolin.weishop.configcenter.GatewayRun;
import com.qualator.framework.Framework;
import com.qualator.framework.bundle.BundleApplication;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.framework.init.IPluginInit;
import com.qualator.framework.init.InitTask;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** The storage-permission check on a signed-in page: its dialog holds the page's other dialogs back until answered. */
@RunWith(RobolectricTestRunner.class)
public class PageCheckPermissionTaskTest {
    /**
     * Each test gets a fresh folder, which GatewayRun serves from.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Launching this bundle through the host runs its single init task, the permission check.
     */
    public static class PermissionBundle extends BundleApplication implements IPluginInit {
        @Override
        public void onCreateWhenInit() {
        }

        @Override
        public List<InitTask> getInitTaskList() {
            return Collections.<InitTask>singletonList(new PageCheckPermissionTask());
        }
    }

    /**
     * The smallest signed-in page with a dialog manager: an alias and an empty frame as its
     * content.
     */
    public static class OrdersPage extends BaseCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCurPageAlias("OrdersPage");
        }

        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup pageLayout, Bundle savedInstanceState) {
            return new FrameLayout(this);
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private GatewayRun run;
    private OrdersPage page;
    private Dialog queued;

    /**
     * Every test calls openSignedIn first, so run is set by the time this runs.
     */
    @After
    public void tearDown() {
        run.stop();
    }

    /** Serves the switch, signs in and opens the page, which queues a dialog of its own once it shows. */
    private void openSignedIn(final String showFilePermission) throws Exception {
        run = new GatewayRun(folder.getRoot());
        // The value is spliced into the single-quoted JSON; the tests pass "1" to get the alert
        // and "0" to get none.
        run.putConfig("appconf.static", 1, "{'system':{'showFilePermission':'" + showFilePermission + "'}}");
        run.putConfig("appconf.abtest", 1, "{}");
        ConfigCenter.getInstance().init(context);
        ConfigCenter.getInstance().updateConfig();
        // The fetch finishes later, so await idles the main looper and polls for up to 15 seconds
        // until the agent returns exactly this value.
        UpdateRun.await(() -> showFilePermission.equals(AppConfigAgent.getConfigParams(context, "system", "showFilePermission")));
        ((IUnitAccountService) Framework.service("unitAccount_service")).login();
        ((HostApplication) context).launch(new PermissionBundle());

        // setup() takes the page through create, start and resume; with the switch at "1", the
        // alert is expected to be showing once it returns.
        page = Robolectric.buildActivity(OrdersPage.class).setup().get();
        queued = new Dialog(page);
        // The page's own dialog goes into its manager's queue at tips level and is then offered
        // for display; it may show only if nothing else holds the manager.
        page.getMulDialogManager().insertOneDialog(queued, WDMulDialogManager.TIPS_DIALOG_LEVEL);
        page.getMulDialogManager().pickOneDialogToshow();
    }

    /**
     * The cast fails unless the latest dialog is an AlertDialog; both checks confirm that the
     * alert, and not the queued dialog, is on screen.
     */
    private AlertDialog permissionDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(queued.isShowing());
        return dialog;
    }

    @Test
    public void denyingLetsThePagesDialogShow() throws Exception {
        openSignedIn("1");
        permissionDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work that the click posted to the main looper, which is where the queued dialog
        // would be shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(queued.isShowing());
    }

    @Test
    public void allowingAsksAndroidThenLetsThePagesDialogShow() throws Exception {
        openSignedIn("1");
        permissionDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page records the permission request it made, with its code and permission list.
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Allowing is not enough on its own: until the permission result arrives, the queued
        // dialog stays hidden.
        assertFalse(queued.isShowing());

        // The test grants the permission itself and then delivers the result with the recorded
        // request code, playing the system's part.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(queued.isShowing());
    }

    @Test
    public void switchedOffShowsNoPermissionDialog() throws Exception {
        openSignedIn("0");
        // With the switch at "0", the queued dialog shows right away and no later dialog exists.
        assertTrue(queued.isShowing());
        assertSame(queued, ShadowDialog.getLatestDialog());
    }
}
