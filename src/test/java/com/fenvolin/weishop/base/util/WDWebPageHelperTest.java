/*
 * Checks how WDWebPageHelper.openWebPage routes a bundle that holds a URL. A white-listed URL
 * becomes an immediate boostbus open request under the "webView" alias. An unlisted URL first
 * shows an AlertDialog titled with that URL, and only its positive button sends a
 * "WebViewExternalPage" request. A bundle that sets isExternSafe and pageName gets no dialog and
 * uses the given name as the alias. The boostbus service keeps every request in order, so each
 * assertion indexes the list by call position; the second test pins down how isSafeUrl matches
 * domains, schemes and the one excluded path.
 */
package com.fenvolin.weishop.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.weishop.boostbus.BoostbusService;
import com.qualator.framework.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Web pages open through the boostbus; a page off the white list is opened only after a warning. */
@RunWith(RobolectricTestRunner.class)
public class WDWebPageHelperTest {

    /**
     * Puts the URL under the "url" key that openWebPage reads; callers may add further keys to the
     * returned bundle before passing it.
     */
    private static Bundle url(String url) {
        Bundle params = new Bundle();
        params.putString("url", url);
        return params;
    }

    @Test
    public void whiteListedPageOpensAtOnceAnotherAfterTheWarning() {
        Activity top = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BoostbusService boostbus = (BoostbusService) Framework.service("boostbus_service");

        WDWebPageHelper.openWebPage(top, url("https://shop.mall.example/item?id=7"));
        List<BoostbusService.OpenRequest> asked = boostbus.requests();
        assertEquals(1, asked.size());
        assertEquals("webView", asked.get(0).alias);
        assertEquals("https://shop.mall.example/item?id=7", asked.get(0).params.getString("url"));

        WDWebPageHelper.openWebPage(top, url("https://unknown.example.org/login"));
        // The count is still one because the unlisted URL has only raised the warning; nothing is
        // sent before the click.
        assertEquals(1, boostbus.requests().size());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("https://unknown.example.org/login",
                ((TextView) warning.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work that the positive click queued, so the second request is in
        // the list before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        asked = boostbus.requests();
        assertEquals(2, asked.size());
        assertEquals("WebViewExternalPage", asked.get(1).alias);
        assertEquals("https://unknown.example.org/login", asked.get(1).params.getString("url"));

        // the caller vouches for the URL and names the page
        Bundle vouched = url("https://unknown.example.org/help");
        vouched.putBoolean("isExternSafe", true);
        vouched.putString("pageName", "HelpWebPage");
        WDWebPageHelper.openWebPage(top, vouched);
        // Index 2 because the two earlier requests stay in the list; the vouched page is read
        // right after the call, with no dialog step in between.
        assertEquals("HelpWebPage", boostbus.requests().get(2).alias);
    }

    @Test
    public void safeUrlsAreTheWhiteListedDomainsAndTheAppSchemesButNotTheRiskJump() {
        assertTrue(WDWebPageHelper.isSafeUrl("https://a.b.mall.example/x"));
        // A bare host with no scheme still matches the white-listed domain.
        assertTrue(WDWebPageHelper.isSafeUrl("mall.example/x"));
        assertTrue(WDWebPageHelper.isSafeUrl("alipays://platformapi/startapp"));
        // Here the white-listed name is only a label inside another domain, so the host ends in
        // evil.org and the URL is rejected.
        assertFalse(WDWebPageHelper.isSafeUrl("https://mall.example.evil.org/x"));
        // the risk-control jump is on a white-listed domain but still warns
        assertFalse(WDWebPageHelper.isSafeUrl("https://thor.mall.example/vcfront/maskDomain/1.0?query=x"));
    }
}
