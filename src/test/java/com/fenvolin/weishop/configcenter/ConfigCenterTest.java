/*
 * Drives the ConfigCenter singleton against the loopback gateway that GatewayRun sets up. setUp
 * serves version 1 of the static and abtest configs, initialises the center, registers a change
 * listener and waits for both changes before any test body runs. Tests then read values through
 * AppConfigAgent, through the SharedPreferences copy and through a second instance built by
 * reflection. Updates are triggered by putting a newer version into the x-appconfver header of an
 * unrelated API's response. The versions the client sent to appconf.static show whether it asked
 * for a delta from its current version or for a full copy with "0".
 */
package com.fenvolin.weishop.configcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.weishop.network.ApiExecManager;
import com.fenvolin.weishop.network.Callback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The config center against the loopback gateway: fetch, lookup, the stored copy, and the update rules. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCenterTest {
    /**
     * Compared with STATIC_2 below, only the upload width (1280 against 1600) and the added share
     * block differ, so a merged delta shows up both in the lookup and in the full map handed to
     * the listener; single quotes become double quotes before the JSON is served or parsed.
     */
    private static final String STATIC_1 = "{'pic':{'pic_upload_precision':{'w_android':'1280'}},'guid':{'value':'g1'}}";
    private static final String STATIC_2 = "{'pic':{'pic_upload_precision':{'w_android':'1600'}},'guid':{'value':'g1'},'share':{'on':'1'}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    private final ConfigCenter center = ConfigCenter.getInstance();
    /**
     * A blocking queue lets the test wait, with a timeout, for each listener callback wherever
     * that callback is delivered.
     */
    private final LinkedBlockingQueue<Map<String, ?>> changes = new LinkedBlockingQueue<>();
    private GatewayRun run;

    @Before
    public void setUp() throws Exception {
        // This must run before init: its constructor points the gateway property at the loopback
        // server and returns the singleton's fields to their starting values.
        run = new GatewayRun(folder.getRoot());
        run.putConfig("appconf.static", 1, STATIC_1);
        run.putConfig("appconf.abtest", 1, "{'home':{'home_org':{'on_off':'0'}}}");
        center.init(context);
        center.setConfigChangeListener(changes::add);
        center.updateConfig();
        // the static and the abtest config, in either order
        assertNotNull(changes.poll(10, TimeUnit.SECONDS));
        assertNotNull(changes.poll(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void fetchesTheConfigAndAnswersFromItThenFromTheDefaults() throws Exception {
        // There is one request, with version "0", because a client with no stored version asks for
        // the full config.
        assertEquals(Arrays.asList("0"), run.versionsAsked("appconf.static"));
        assertEquals("1280", AppConfigAgent.getConfigParams(context, "pic", "pic_upload_precision", "w_android"));
        assertEquals("0", AppConfigAgent.getConfigParams(context, "home", "home_org", "on_off"));
        // the server lacks it: the built-in default config answers
        assertEquals("1", AppConfigAgent.getConfigParams(context, "goods", "item_ziti", "switch"));

        String stored = context.getSharedPreferences("wd_config_center_new_config", Context.MODE_PRIVATE).getString("100", "");
        // The copy is stored under "100", the same number used as t in the header below. It is
        // non-empty yet lacks the plain key text, so it is not kept as readable JSON.
        assertFalse(stored.isEmpty() || stored.contains("pic_upload_precision"));
        Constructor<ConfigCenter> constructor = ConfigCenter.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // A second instance built through the private constructor shares no memory with the first,
        // so the 1280 answer must come from the stored copy.
        ConfigCenter restarted = constructor.newInstance();
        restarted.init(context);
        assertEquals("1280", restarted.getConfigParams(context, "pic", "pic_upload_precision", "w_android"));
    }

    @Test
    public void updatesOnANewerHeaderVersionByDeltaOrInFull() throws Exception {
        // a later response names static version 2: the delta against version 1 merges onto the stored copy
        run.putConfig("appconf.static", 2, STATIC_2);
        // t 100 names the static config, the same key as its stored copy, and v 2 is its new
        // version.
        announce("[{'t':100,'v':2}]");
        // The listener receives the whole merged document, equal to STATIC_2, not just the delta.
        assertEquals(JSON.parseObject(STATIC_2.replace('\'', '"')), changes.poll(10, TimeUnit.SECONDS));
        // The delta request sends the client's current version, "1".
        assertEquals(Arrays.asList("0", "1"), run.versionsAsked("appconf.static"));
        assertEquals("1600", AppConfigAgent.getConfigParams(context, "pic", "pic_upload_precision", "w_android"));

        // the server's version 2 is not the client's: the merge fails its md5, is dropped, and a full fetch follows
        run.putConfig("appconf.static", 2, STATIC_2.replace("g1", "g2"));
        String static3 = "{'pic':{'pic_upload_precision':{'w_android':'1600'}},'guid':{'value':'g2'},'share':{'on':'0'}}";
        run.putConfig("appconf.static", 3, static3);
        announce("[{'t':100,'v':3}]");
        assertEquals(JSON.parseObject(static3.replace('\'', '"')), changes.poll(10, TimeUnit.SECONDS));
        // Trace: "2" is the delta request from version 2; the merged result fails its check, so
        // the client asks again with "0" and receives version 3 in full.
        assertEquals(Arrays.asList("0", "1", "2", "0"), run.versionsAsked("appconf.static"));

        // a delta with no stored copy to merge onto asks for the full config
        context.getSharedPreferences("wd_config_center_new_config", Context.MODE_PRIVATE).edit().remove("100").commit();
        String static4 = "{'pic':{'pic_upload_precision':{'w_android':'2000'}}}";
        run.putConfig("appconf.static", 4, static4);
        announce("[{'t':100,'v':4}]");
        assertEquals(JSON.parseObject(static4.replace('\'', '"')), changes.poll(10, TimeUnit.SECONDS));
        // With the stored copy removed, the delta request "3" has nothing to merge onto and is
        // followed by a full "0" request.
        assertEquals(Arrays.asList("0", "1", "2", "0", "3", "0"), run.versionsAsked("appconf.static"));
        assertEquals("2000", AppConfigAgent.getConfigParams(context, "pic", "pic_upload_precision", "w_android"));
    }

    /** Another API's response carries the x-appconfver header (after the 500 ms in which headers are dropped). */
    private void announce(String header) throws Exception {
        Thread.sleep(600);
        // Sets the header before the request, so the splash.list response carries the JSON array
        // of type and version pairs.
        run.gateway.setHeader("x-appconfver", header.replace('\'', '"'));
        // Any Thor API can carry the header; the default callback ignores the result, and only the
        // config center reacts to the header.
        ApiExecManager.getInstance().asyncThorRequest("pbserver", "splash.list", "1.0", new Callback.DefaultCommonCallback<String>());
    }
}
