/*
 * Checks WDBusinessUtils in two tests. smallRules works through the file-based and pure helpers in
 * sequence and uses reflection to clear the cached guid, so each lookup level can be reached in
 * turn. opensPagesAndAsksTheGateway registers activities that carry page_alias meta-data with the
 * package manager shadow, then checks which activity is started and with what extras. It then
 * starts a GatewayRun on a temporary folder to drive the goods-count request and a config-center
 * update, stopping the gateway in a finally block.
 */
package com.fenvolin.weishop.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.weishop.base.init.UpdateRun;
import com.fenvolin.weishop.configcenter.ConfigCenter;
import com.fenvolin.weishop.configcenter.GatewayRun;
import com.fenvolin.weishop.framework.SharedStorage;
import com.fenvolin.weishop.network.Callback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The business helpers: the guid, app name and icon, share filter, temp files, unzip, versions, dates; pages and gateway. */
@RunWith(RobolectricTestRunner.class)
public class WDBusinessUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * GUID is a private static field that outlives any single call. Clearing it makes the next
     * loadGuid look past the in-memory copy.
     */
    private static void forgetGuid() throws Exception {
        Field guid = WDBusinessUtils.class.getDeclaredField("GUID");
        guid.setAccessible(true);
        guid.set(null, "");
    }

    @Test
    public void smallRules() throws Exception {
        // the guid: memory, then the preference, then the common file (which refills the preference)
        forgetGuid();
        File guidFile = new File(WDBusinessUtils.getCommonFilePath(), "guid.qualator");
        guidFile.getParentFile().mkdirs();
        // With the cached value cleared, loadGuid reads this file, returns its content and copies
        // it into the sp_key_guid preference.
        Files.write(guidFile.toPath(), "12345_1600000000".getBytes(StandardCharsets.UTF_8));
        assertEquals("12345_1600000000", WDBusinessUtils.loadGuid());
        assertEquals("12345_1600000000", WDPreferenceUtils.loadString(context, "sp_key_guid", ""));
        WDPreferenceUtils.saveString(context, "sp_key_guid", "999_1");
        // The new preference value is ignored while the cached guid is set, which shows that
        // memory is consulted first.
        assertEquals("12345_1600000000", WDBusinessUtils.loadGuid());
        forgetGuid();
        // Once memory is cleared again, the preference wins over the file, which still holds the
        // older value.
        assertEquals("999_1", WDBusinessUtils.loadGuid());
        WDBusinessUtils.saveGuid("777_2");
        // saveGuid writes through to the common file.
        assertEquals("777_2", new String(Files.readAllBytes(guidFile.toPath()), StandardCharsets.UTF_8));

        assertEquals("WeiShop", WDBusinessUtils.getAppName());
        assertNotNull(context.getDrawable(WDBusinessUtils.getAppIconId()));

        // the share text loses each filtered pattern; nothing left gives the notice
        WDPreferenceUtils.saveString(context, "sp_key_share_config_str", "{\"filter_reg\":[\"微信\",\"\\\\d{11}\"]}");
        // Both matches are removed, the word from the first pattern and the eleven-digit number,
        // and the remaining text is joined without gaps.
        assertEquals("加好友下单", WDBusinessUtils.getShareFilterString("加微信好友13800000000下单"));
        // When filtering leaves nothing, a string resource is returned instead of the text.
        assertEquals(context.getString(com.fenvolin.weishop.library.base.R.string.WDSTR_COM_SHEAR_CONTENT_ALL_ILLEAGLE),
                WDBusinessUtils.getShareFilterString("微信"));

        File temp = WDBusinessUtils.createTempFile(".png");
        // The name ends in "t" followed by the requested suffix. A .nomedia file in the same
        // folder keeps the media scanner out of it.
        assertTrue(temp.isFile() && temp.getName().endsWith("t.png"));
        assertTrue(new File(temp.getParentFile(), ".nomedia").isFile());
        // Two calls with the same suffix give different files.
        assertNotEquals(temp, WDBusinessUtils.createTempFile(".png"));
        // The inner variant lives under the app's private files directory.
        assertTrue(WDBusinessUtils.createTempInnerFile().getPath().startsWith(context.getFilesDir().getPath()));

        // an entry in a folder that has no entry of its own is written; one that would leave the target folder is not
        File zip = folder.newFile("bundle.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // No entry exists for the js folder itself, so unzip has to create the parent folder
            // before writing app.js.
            out.putNextEntry(new ZipEntry("js/app.js"));
            out.write("app".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("page.js"));
            out.write("ok".getBytes(StandardCharsets.UTF_8));
            // This name would resolve to the temporary folder's root, outside target; the
            // assertion below checks that nothing was written there.
            out.putNextEntry(new ZipEntry("../evil.js"));
            out.write("bad".getBytes(StandardCharsets.UTF_8));
        }
        File target = folder.newFolder("unzipped");
        WDBusinessUtils.unzip(zip.getPath(), target.getPath());
        assertEquals("ok", new String(Files.readAllBytes(new File(target, "page.js").toPath()), StandardCharsets.UTF_8));
        assertEquals("app", new String(Files.readAllBytes(new File(target, "js/app.js").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(folder.getRoot(), "evil.js").exists());

        // Parts compare as numbers, not text, so 10 beats 9. The result is true only when the
        // first version is strictly newer: a longer version with the same prefix wins, and equal
        // versions give false.
        assertTrue(WDBusinessUtils.versionStrCompare("1.2.10", "1.2.9"));
        assertFalse(WDBusinessUtils.versionStrCompare("1.2", "1.2.1"));
        assertTrue(WDBusinessUtils.versionStrCompare("1.2.1", "1.2"));
        assertFalse(WDBusinessUtils.versionStrCompare("2.0", "2.0"));

        TimeZone zone = TimeZone.getDefault();
        // The output depends on the default zone, so the zone is pinned to UTC and restored in
        // finally so that later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 365 days of milliseconds after the epoch is 1971-01-01; a null pattern gives the
            // year-month-day form shown.
            assertEquals("1971-01-01", WDBusinessUtils.timeStamp2Date(365L * 24 * 3600 * 1000, null));
            // 3600 * 1000 ms is one hour after the epoch, formatted with the given pattern.
            assertEquals("1970/01/01 01:00", WDBusinessUtils.timeStamp2Date(3600 * 1000, "yyyy/MM/dd HH:mm"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void opensPagesAndAsksTheGateway() throws Exception {
        // Pages are found through the page_alias meta-data of registered activities; LAHomePage is
        // the alias that jumpHomePage opens.
        for (String alias : new String[]{"ShopPage", "LAHomePage"}) {
            ActivityInfo page = new ActivityInfo();
            page.packageName = context.getPackageName();
            page.name = "com.fenvolin.weishop.test." + alias;
            page.metaData = new Bundle();
            page.metaData.putString("page_alias", alias);
            shadowOf(context.getPackageManager()).addOrUpdateActivity(page);
        }
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", "s1");
        assertTrue(WDBusinessUtils.openPageWithParam("ShopPage", params));
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals("com.fenvolin.weishop.test.ShopPage", opened.getComponent().getClassName());
        // String parameters become string extras of the started intent.
        assertEquals("s1", opened.getStringExtra("shop_id"));
        Map<String, Object> notText = new HashMap<>();
        notText.put("count", 3);
        // A map holding a non-string value is refused with false, and no activity is started.
        assertFalse(WDBusinessUtils.openPageWithParam("ShopPage", notText));
        assertNull(shadowOf(context).getNextStartedActivity());

        boolean[] after = new boolean[1];
        // The runnable has run by the time the call returns.
        WDBusinessUtils.jumpHomePage(() -> after[0] = true);
        Intent home = shadowOf(context).getNextStartedActivity();
        assertEquals("com.fenvolin.weishop.test.LAHomePage", home.getComponent().getClassName());
        // With CLEAR_TOP set, an existing home page is brought forward and any activities above it
        // are closed.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(after[0]);

        // the shop's goods count from the gateway, and the grey home from the config
        GatewayRun run = new GatewayRun(folder.newFolder("gateway"));
        try {
            // The shop id is read from account storage, so it is saved before asking; commit
            // writes it synchronously.
            SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).edit().putString("sp_key_unit_account_shopId", "s1").commit();
            // This file is the gateway's answer for item.getItemCountInfo version 1.0, so
            // rewriting it between checks changes the next answer.
            File counts = new File(folder.getRoot(), "gateway/wditem/item.getItemCountInfo/1.0.json");
            counts.getParentFile().mkdirs();
            Files.write(counts.toPath(), "{\"off_shelf\":0,\"on_shelf\":0,\"fx_total\":0}".getBytes(StandardCharsets.UTF_8));
            checkGoods();
            // All counts at 0 means the shop has no goods.
            assertFalse(WDBusinessUtils.loadShopHasGoodsStatus("s1"));
            // An on_shelf count of 3 is enough, even with fx_total absent.
            Files.write(counts.toPath(), "{\"off_shelf\":0,\"on_shelf\":3}".getBytes(StandardCharsets.UTF_8));
            checkGoods();
            assertTrue(WDBusinessUtils.loadShopHasGoodsStatus("s1"));
            // The first request carried include_fx set to "1".
            assertEquals("1", run.gateway.requests().get(0).body.getString("include_fx"));

            assertFalse(WDBusinessUtils.isHomeGray());
            run.putConfig("appconf.static", 1, "{'home':{'home_gray':'1'}}");
            run.putConfig("appconf.abtest", 1, "{}");
            // Two change notifications are awaited below, each poll with a 10 second limit, before
            // isHomeGray is read again.
            LinkedBlockingQueue<Object> changes = new LinkedBlockingQueue<>();
            ConfigCenter.getInstance().init(context);
            ConfigCenter.getInstance().setConfigChangeListener(changes::add);
            ConfigCenter.getInstance().updateConfig();
            assertNotNull(changes.poll(10, TimeUnit.SECONDS));
            assertNotNull(changes.poll(10, TimeUnit.SECONDS));
            assertTrue(WDBusinessUtils.isHomeGray());
        } finally {
            run.stop();
        }
    }

    /**
     * Blocks until checkShopHashGoods calls onFinished. The main looper is idled inside the wait
     * condition so that work posted to it can run while the test waits.
     */
    private static void checkGoods() throws Exception {
        boolean[] done = new boolean[1];
        WDBusinessUtils.checkShopHashGoods(new Callback.DefaultCommonCallback<String>() {
            @Override
            public void onFinished() {
                done[0] = true;
            }
        });
        UpdateRun.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return done[0];
        });
    }
}
