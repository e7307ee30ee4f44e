/*
 * Tests PageIntent, which opens the page registered under the "screenshot_share" alias
 * (ShareActivity) from a FragmentActivity, a Fragment or the application context. Results come
 * back either through a request code into onActivityResult, for an activity or a fragment, or
 * through an OpenPageCallback, which only the activity form accepts. runPage stands in for the
 * opened page: it builds ShareActivity from the captured intent, sets a result, finishes it and
 * drains the looper. The ShareViewManager singleton holds a bitmap that is filled before each test
 * and cleared after, so no test sees state left by another.
 */
package com.fenvolin.weishop.base.page.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.weishop.boostbus.api.IBoostbusService;
import com.fenvolin.weishop.share.screenshot.core.ShareActivity;
import com.fenvolin.weishop.share.screenshot.core.ShareViewManager;
import com.qualator.framework.Framework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** PageIntent opens a page by its alias (the screenshot share page here) from an activity, a fragment or a context. */
@RunWith(RobolectricTestRunner.class)
public class PageIntentTest {
    private static final String PAGE = "screenshot_share";

    /** A caller page of another bundle, which hears its pages' results. */
    public static class CallerActivity extends FragmentActivity {
        /**
         * These fields keep the last result delivered and stay zero or null until one arrives.
         */
        int requestCode;
        int resultCode;
        Intent data;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // super must run: FragmentActivity routes results for requests that a fragment started
            // down to that fragment, which the fragment test relies on.
            super.onActivityResult(requestCode, resultCode, data);
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /** A caller fragment of another bundle, which hears its pages' results. */
    public static class CallerFragment extends Fragment {
        int requestCode;
        int resultCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only records the result, so the test can check that the host activity forwarded it.
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }

    /** The page's result as the caller's callback heard it. */
    private static class HeardResult implements IBoostbusService.OpenPageCallback {
        /**
         * -100 matches neither RESULT_OK (-1) nor RESULT_CANCELED (0), so a callback that never
         * fires fails the assertion.
         */
        int resultCode = -100;
        Intent data;

        @Override
        public void onPageResult(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    @Before
    public void screenshotToShare() {
        ShareViewManager.getInstance().mBitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
    }

    @After
    public void noScreenshot() {
        // The bitmap lives on a process-wide singleton, so it is cleared to keep it out of later
        // tests.
        ShareViewManager.getInstance().mBitmap = null;
    }

    private static CallerActivity caller() {
        return Robolectric.buildActivity(CallerActivity.class).setup().get();
    }

    /** Runs the page from the intent that opened it: it sets its result and finishes. */
    private static ShareActivity runPage(Intent opened, int resultCode, String shopId) {
        // Built from the intent the opener produced, so the page sees the same extras, including
        // any callback id.
        ShareActivity page = Robolectric.buildActivity(ShareActivity.class, opened).setup().get();
        page.setSupportCallbackResult(resultCode, new Intent().putExtra("shopId", shopId));
        page.finish();
        // Drains the main looper so anything posted when the page finishes is delivered before the
        // caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void activityOpensThePageWithItsExtrasAndFlags() {
        CallerActivity activity = caller();
        // Chained extras and flags must reach the started intent unchanged. The flags are compared
        // for equality, so opening from an activity adds no further flag such as NEW_TASK.
        PageIntent.page(activity, PAGE).putExtra("extra_activity_name", "OrderPage").putExtra("count", 3)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).open();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("OrderPage", opened.getStringExtra("extra_activity_name"));
        assertEquals(3, opened.getIntExtra("count", 0));
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, opened.getFlags());
    }

    @Test
    public void activityGetsThePageResultInOnActivityResult() {
        CallerActivity activity = caller();
        // Request-code form: the shadow records the intent together with code 7.
        PageIntent.page(activity, PAGE).openForResult(7);

        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, opened.requestCode);
        ShareActivity page = runPage(opened.intent, Activity.RESULT_OK, "42");
        // Robolectric does not carry results between activities by itself, so receiveResult hands
        // the page's recorded result back to the caller.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        assertEquals(7, activity.requestCode);
        assertEquals(Activity.RESULT_OK, activity.resultCode);
        assertEquals("42", activity.data.getStringExtra("shopId"));
    }

    @Test
    public void activityGetsThePageResultInTheCallback() {
        HeardResult heard = new HeardResult();
        // The callback form's intent is picked up on the shadow of Framework.app(), not on the
        // caller activity.
        PageIntent.page(caller(), PAGE).openForResult(heard);
        Intent opened = shadowOf(Framework.app()).getNextStartedActivity();

        // receiveResult is not called here; the callback must hear the result from the page's own
        // finish.
        runPage(opened, Activity.RESULT_OK, "42");

        assertEquals(Activity.RESULT_OK, heard.resultCode);
        assertEquals("42", heard.data.getStringExtra("shopId"));
    }

    @Test
    public void fragmentGetsThePageResultButHasNoCallbackForm() {
        CallerActivity activity = caller();
        CallerFragment fragment = new CallerFragment();
        // Added by tag only, with no container; commitNow attaches it at once so it can start a
        // page.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();

        // The start goes through the host activity, so it is recorded there. The fragment sees
        // code 3 only after the activity passes the result down.
        PageIntent.page(fragment, PAGE).openForResult(3);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        ShareActivity page = runPage(opened.intent, Activity.RESULT_OK, "42");
        shadowOf(activity).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(3, fragment.requestCode);
        assertEquals(Activity.RESULT_OK, fragment.resultCode);

        // The fragment form with a callback must throw a RuntimeException carrying exactly this
        // message.
        try {
            PageIntent.page(fragment, PAGE).openForResult(new HeardResult());
            fail();
        } catch (RuntimeException e) {
            assertEquals("BoostBus 没有提供此方法", e.getMessage());
        }
    }

    @Test
    public void anApplicationContextOpensThePageInANewTask() {
        // An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK. The mask
        // allows other flags to be set as well.
        PageIntent.page(Framework.app(), PAGE).open();
        Intent opened = shadowOf(Framework.app()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
