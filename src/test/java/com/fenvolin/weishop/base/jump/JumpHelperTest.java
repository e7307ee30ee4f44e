/*
 * Tests JumpHelper's entry points for pushes and links under Robolectric. A push is JSON whose
 * "route_data" is a kdbridge URL built by route(). Results are read from the activities the app
 * started, the open requests recorded by the boostbus service, bridge calls sent by local
 * broadcast, and the SUCCESS or FAIL broadcasts sent to the app's own package. signIn sets the
 * sign-in state through the account service and a has-shop flag in shared storage; launching
 * LinkBundle through the host adds its link parsing and its alias.
 */
package com.fenvolin.weishop.base.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.fenvolin.weishop.account.api.IUnitAccountService;
import com.fenvolin.weishop.base.application.PluginApplication;
import com.fenvolin.weishop.boostbus.BoostbusService;
import com.fenvolin.weishop.framework.SharedStorage;
import com.fenvolin.weishop.hybrid.util.WDBridgeUtil;
import com.fenvolin.weishop.share.screenshot.core.ShareActivity;
import com.qualator.framework.Framework;
import com.qualator.framework.bundle.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Pushes and links reach the page that they name, or start the app. */
@RunWith(RobolectricTestRunner.class)
public class JumpHelperTest {
    private static final String SUCCESS = "com.fenvolin.weishop.action.PUSH_JUMP_SUCCESS";
    private static final String FAIL = "com.fenvolin.weishop.action.PUSH_JUMP_FAIL";
    /**
     * The flags a page opened from outside the app must carry; an inner link carries only NEW_TASK
     * of these two.
     */
    private static final int OUTER_FLAGS = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;

    /** Another bundle's application as its caller writes it: links of type 3 name the screenshot share page. */
    public static class LinkBundle extends PluginApplication {
        /**
         * isSupport names the alias this bundle adds; JumpHelper.isSupport reports it only after
         * the bundle is launched.
         */
        @Override
        public boolean isSupport(String action) {
            return "LinkPage".equals(action);
        }

        @Override
        public JumpInfo parseLinkerData(int type, Map<String, String> param) {
            // Only type 3 links are parsed; any other type gives null, which the outer-link test
            // turns into starting the app.
            if (type != 3) {
                return null;
            }
            Bundle params = new Bundle();
            params.putString("id", param.get("id"));
            // The link's id goes along as an extra of the screenshot share page.
            return new JumpInfo("screenshot_share", params);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static BoostbusService boostbus() {
        return (BoostbusService) Framework.service("boostbus_service");
    }

    /**
     * The has-shop flag decides where the app starts when it can't open a page: true leads to
     * LAHomePage in these tests.
     */
    private static void signIn(boolean hasShop) {
        ((IUnitAccountService) Framework.service("unitAccount_service")).login();
        SharedStorage.getSharedStorage(SharedStorage.ModuleName.SHOPMANAGEMENT).edit()
                .putBoolean("sp_key_unit_shop_management_has_shop", hasShop).apply();
    }

    private static boolean signedIn() {
        return ((IUnitAccountService) Framework.service("unitAccount_service")).isLogin();
    }

    /**
     * Wraps the route as the push payload's "route_data" field.
     */
    private static String push(String route) {
        return JSON.toJSONString(Collections.singletonMap("route_data", route));
    }

    private static String route(String module, String alias, String paramJson) {
        // The param JSON is URL-encoded, so its quotes and braces survive inside the query.
        return "kdbridge://wd?module=" + module + "&identifier=" + alias + "&param=" + Uri.encode(paramJson);
    }

    /** The push broadcasts sent so far. */
    private static List<String> pushResults() {
        // Only the two push-result actions are collected, in the order they were sent, and each
        // must be addressed to this app's package.
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (SUCCESS.equals(intent.getAction()) || FAIL.equals(intent.getAction())) {
                assertEquals(app().getPackageName(), intent.getPackage());
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    private static BoostbusService.OpenRequest lastRequest() {
        // Fails with an index error when no request was recorded.
        List<BoostbusService.OpenRequest> requests = boostbus().requests();
        return requests.get(requests.size() - 1);
    }

    /** The page that the app started last, which must be the screenshot share page. */
    private static Intent startedSharePage() {
        // Takes the next started activity off the shadow's queue, so each call reads a new one; a
        // null result fails on getComponent.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void pushWithRouteDataOpensItsPageWhenSignedIn() {
        signIn(false);
        // The page's extra comes from the route's param JSON.
        JumpHelper.jumpFromPush(app(), push(route("page", "screenshot_share", "{\"extra_activity_name\":\"OrderPage\"}")));

        Intent page = startedSharePage();
        assertEquals("OrderPage", page.getStringExtra("extra_activity_name"));
        // Masked, so other flags the helper adds don't matter.
        assertEquals(OUTER_FLAGS, page.getFlags() & OUTER_FLAGS);
        assertEquals(Collections.singletonList(SUCCESS), pushResults());
    }

    @Test
    public void pushWhileSignedOutStartsTheAppAtSignIn() {
        // Without signIn, no page opens directly; afterwards the account reports signed in and the
        // push is counted as failed.
        JumpHelper.jumpFromPush(app(), push(route("page", "screenshot_share", "{}")));

        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(signedIn());
        assertEquals(Collections.singletonList(FAIL), pushResults());
    }

    @Test
    public void unreadablePushStartsTheAppAtHomeForASignedInShop() {
        signIn(true);
        // Has no route_data, so it can't be routed; a signed-in shop goes to LAHomePage with the
        // outer flags.
        JumpHelper.jumpFromPush(app(), "{\"t\":\"7\"}");

        assertEquals("LAHomePage", lastRequest().alias);
        assertEquals(OUTER_FLAGS, lastRequest().flags);
        assertEquals(Collections.singletonList(FAIL), pushResults());
    }

    @Test
    public void openAppRouteStartsTheApp() {
        signIn(true);
        // openApp isn't a page: it starts the app at home, with exactly one open request, and
        // still counts as success.
        JumpHelper.jumpFromPush(app(), push(route("page", "openApp", "{}")));

        assertEquals(1, boostbus().requests().size());
        assertEquals("LAHomePage", lastRequest().alias);
        assertEquals(Collections.singletonList(SUCCESS), pushResults());
    }

    @Test
    public void serviceRouteGoesToTheBridgeOnTheTopPage() {
        signIn(false);
        final List<Intent> calls = new ArrayList<>();
        // Records every bridge call sent by local broadcast.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calls.add(intent);
            }
        }, new IntentFilter(WDBridgeUtil.ACTION_BRIDGE_CALL));
        String route = route("service", "scanCode", "{\"from\":\"push\"}");

        // With no activity open, no bridge call is made yet, but the push still counts as success.
        JumpHelper.jumpFromPush(app(), push(route));
        assertTrue(calls.isEmpty());

        // An activity now resumed serves as the top page named in the call.
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        JumpHelper.jumpFromPush(app(), push(route));
        // Idling here means the broadcast is checked only after the main looper has run the posted
        // work.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls.size());
        assertEquals(route, calls.get(0).getStringExtra("url"));
        assertEquals(top.getClass().getName(), calls.get(0).getStringExtra("page"));
        // A service route opens no page, and both pushes report success.
        assertTrue(boostbus().requests().isEmpty());
        assertEquals(Arrays.asList(SUCCESS, SUCCESS), pushResults());
    }

    @Test
    public void innerAndOuterLinksOpenWithTheirFlagsAndAnUnreadableOuterLinkStartsTheApp() {
        ((HostApplication) app()).launch(new LinkBundle());

        // Type 3 opens the screenshot share page with id 9 and only NEW_TASK of the outer flags.
        JumpHelper.jumpFromInnerLinker(app(), "https://h5.example.com/go?type=3&id=9");
        Intent inner = startedSharePage();
        assertEquals("9", inner.getStringExtra("id"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, inner.getFlags() & OUTER_FLAGS);

        // The same link from outside also gets CLEAR_TOP.
        JumpHelper.jumpFromOuterLinker(app(), "https://h5.example.com/go?type=3&id=10");
        Intent outer = startedSharePage();
        assertEquals("10", outer.getStringExtra("id"));
        assertEquals(OUTER_FLAGS, outer.getFlags() & OUTER_FLAGS);

        // Type 99 makes the bundle return null: no page starts, and the account ends up signed in.
        JumpHelper.jumpFromOuterLinker(app(), "https://h5.example.com/go?type=99");
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(signedIn());
    }

    @Test
    public void aliasesAreTheManifestPagesAndTheBundlesSupportTheirOwn() throws Exception {
        // Gathers the page_alias of each manifest activity that carries one, in manifest order;
        // activities can come back null, which counts as none.
        List<String> manifestAliases = new ArrayList<>();
        ActivityInfo[] pages = app().getPackageManager().getPackageInfo(app().getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).activities;
        for (ActivityInfo page : pages == null ? new ActivityInfo[0] : pages) {
            if (page.metaData != null && page.metaData.getString("page_alias") != null) {
                manifestAliases.add(page.metaData.getString("page_alias"));
            }
        }
        assertTrue(manifestAliases.contains("screenshot_share"));
        // The helper's alias list must equal the manifest's, in the same order.
        assertEquals(manifestAliases, JumpHelper.getAllAliasNames());
        for (String alias : manifestAliases) {
            assertTrue(JumpHelper.isSupport(alias));
        }

        // A bundle's alias is unknown until its bundle is launched.
        assertFalse(JumpHelper.isSupport("LinkPage"));
        ((HostApplication) app()).launch(new LinkBundle());
        assertTrue(JumpHelper.isSupport("LinkPage"));
        assertFalse(JumpHelper.isSupport("NoSuchPage"));
    }
}
