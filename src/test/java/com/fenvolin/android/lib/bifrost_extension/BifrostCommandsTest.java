/*
 * Tests the cookies, sharedPreferences, appConfig and localNotification modules end to end.
 * Commands built by BifrostRun.command go through Bifrost.dispatchData, and their effects are read
 * straight from CookieManager, the named SharedPreferences file, a GatewayRun config server or the
 * trace file. setUp resets Bifrost's static processors, job manager and service, then registers a
 * new BifrostExtension, so a processor left by an earlier test in the same JVM never gets these
 * commands. Messages are written with single quotes, which command turns into double quotes before
 * parsing.
 */
package com.fenvolin.android.lib.bifrost_extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.fenvolin.android.lib.bifrost.Bifrost;
import com.fenvolin.weishop.base.init.UpdateRun;
import com.fenvolin.weishop.configcenter.ConfigCenter;
import com.fenvolin.weishop.configcenter.GatewayRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Remote commands of the cookies, shared preferences and app config modules, from Bifrost.dispatchData on. */
@RunWith(RobolectricTestRunner.class)
public class BifrostCommandsTest {
    /**
     * Used only by the appConfig test, as the root of its GatewayRun.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BifrostRun.start(context);
    }

    /**
     * The wrapped message is stamped with the current time and a 60000 ms validity, so it is never
     * treated as expired.
     */
    private void push(String module, String message) throws Exception {
        Bifrost.dispatchData(context, BifrostRun.command(module, message));
    }

    @Test
    public void cookiesAreSetForTheirUrlsAndCleared() throws Exception {
        // Each entry pairs a URL with one cookie string. The path=/ attribute makes b's cookie
        // apply to /shop, and getCookie returns only the name=value part.
        push("cookies", "{'action':'set','params':{'cookies':[{'url':'https://a.example.com','cookie':'sid=abc'},"
                + "{'url':'https://b.example.com','cookie':'uid=42; path=/'}]}}");
        CookieManager cookies = CookieManager.getInstance();
        assertEquals("sid=abc", cookies.getCookie("https://a.example.com"));
        assertEquals("uid=42", cookies.getCookie("https://b.example.com/shop"));

        // Clear removes the cookies for both hosts, so getCookie returns null for each.
        push("cookies", "{'action':'clear'}");
        assertNull(cookies.getCookie("https://a.example.com"));
        assertNull(cookies.getCookie("https://b.example.com"));
    }

    @Test
    public void sharedPreferenceCommandsChangeTheNamedFile() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("bft_settings", Context.MODE_PRIVATE);
        push("sharedPreferences", "{'action':'putString','params':{'spName':'bft_settings','key':'host','value':'shop.example.com'}}");
        // The value arrives as the text '3' (and 'true' below), yet getInt and getBoolean read
        // typed values, so the module converts the text to the action's type.
        push("sharedPreferences", "{'action':'putInt','params':{'spName':'bft_settings','key':'retries','value':'3'}}");
        push("sharedPreferences", "{'action':'putBoolean','params':{'spName':'bft_settings','key':'debug','value':'true'}}");
        assertEquals("shop.example.com", prefs.getString("host", null));
        assertEquals(3, prefs.getInt("retries", 0));
        assertTrue(prefs.getBoolean("debug", false));

        push("sharedPreferences", "{'action':'remove','params':{'spName':'bft_settings','key':'host'}}");
        assertFalse(prefs.contains("host"));
        // After host is removed, the file holds only retries and debug.
        assertEquals(2, prefs.getAll().size());

        push("sharedPreferences", "{'action':'clear','params':{'spName':'bft_settings'}}");
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void appConfigUpdateMakesTheConfigCenterFetch() throws Exception {
        // The server is stopped in finally, so a failed wait or assert still stops it.
        final GatewayRun run = new GatewayRun(folder.getRoot());
        try {
            run.putConfig("appconf.static", 1, "{'guid':{'value':'g1'}}");
            run.putConfig("appconf.abtest", 1, "{}");
            // The config center is set up before the push, so the update command finds it ready.
            ConfigCenter.getInstance().init(context);

            push("appConfig", "{'action':'update'}");
            // The fetch is asynchronous; each config name must be asked for exactly once.
            UpdateRun.await(() -> run.versionsAsked("appconf.static").size() == 1 && run.versionsAsked("appconf.abtest").size() == 1);
            // The one request for appconf.static carries version "0", not the version 1 held by
            // the gateway.
            assertEquals(Arrays.asList("0"), run.versionsAsked("appconf.static"));
        } finally {
            run.stop();
        }
    }

    @Test
    public void dropsMessagesWithoutParamsUnknownActionsAndExpiredCommands() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("bft_settings", Context.MODE_PRIVATE);
        // commit writes synchronously, so "old" is in place before any command runs.
        prefs.edit().putString("host", "old").commit();

        // Each of these three messages lacks its params; none has any effect, and each one adds a
        // line to the trace.
        push("cookies", "{'action':'set'}");
        push("sharedPreferences", "{'action':'putString'}");
        push("localNotification", "{'id':'n1','action':'set'}");
        // Returns an empty string when the trace file does not exist, so the contains checks then
        // fail.
        String trace = BifrostRun.trace(context);
        assertTrue(trace, trace.contains("数据格式有误"));
        assertTrue(trace, trace.contains("Params参数缺失"));
        assertTrue(trace, trace.contains("关键字段缺失"));

        // Full params with unknown actions: the preference keeps "old" and no cookie is set.
        push("sharedPreferences", "{'action':'rename','params':{'spName':'bft_settings','key':'host','value':'new'}}");
        push("cookies", "{'action':'drop','params':{'cookies':[{'url':'https://a.example.com','cookie':'sid=abc'}]}}");
        assertEquals("old", prefs.getString("host", null));
        assertNull(CookieManager.getInstance().getCookie("https://a.example.com"));

        // pushed two minutes ago, valid for one
        Bifrost.dispatchData(context, "{'pushTime':" + (System.currentTimeMillis() - 120000) + ",'validTime':60000,"
                + "'throughMessages':{'sharedPreferences':{'action':'clear','params':{'spName':'bft_settings'}}}}");
        // pushTime is now-120000 and validTime is 60000, so the message expired at now-60000; the
        // clear is dropped and host stays "old".
        assertEquals("old", prefs.getString("host", null));
    }
}
