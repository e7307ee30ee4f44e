/*
 * Checks that a cookies command pushed by the loopback Light server reaches BifrostRegisterTask
 * and sets a cookie in the platform CookieManager. The test resets Bifrost state and starts both
 * tasks through LightRun. It waits for the connection, pushes the command on group 10001, then
 * waits for the cookie before comparing its value.
 */
package com.fenvolin.weishop.base.init;

import static org.junit.Assert.assertEquals;

import android.webkit.CookieManager;

import com.fenvolin.android.lib.bifrost_extension.BifrostRun;
import com.qualator.lib.light.LightHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** IMLightTask and BifrostRegisterTask run as the host runs them: a cookies command pushed on group 10001 sets the cookie. */
@RunWith(RobolectricTestRunner.class)
public class BifrostRegisterTaskTest {
    /**
     * Stays null if freshProcess or the LightRun constructor throws, and tearDown skips stop in
     * that case.
     */
    private LightRun run;

    @After
    public void tearDown() {
        if (run != null) {
            run.stop();
        }
    }

    @Test
    public void aCookiesCommandPushedOnGroup10001SetsTheCookie() throws Exception {
        BifrostRun.freshProcess();
        run = new LightRun(new IMLightTaskTest.Events(), new IMLightTask(), new BifrostRegisterTask());
        // The command is pushed only after isConnect reports true, so the server has a connected
        // client to deliver it to.
        UpdateRun.await(() -> LightHelper.getInstance().isConnect());

        String command = BifrostRun.command("cookies",
                "{'action':'set','params':{'cookies':[{'url':'https://shop.example.com','cookie':'sid=light'}]}}");
        run.server.push(10001, command.getBytes(StandardCharsets.UTF_8));
        // Waits for any cookie value first, because the push is handled asynchronously, and only
        // then compares the exact value.
        UpdateRun.await(() -> CookieManager.getInstance().getCookie("https://shop.example.com") != null);
        assertEquals("sid=light", CookieManager.getInstance().getCookie("https://shop.example.com"));
    }
}
