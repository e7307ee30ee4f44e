/*
 * Tests the page base classes the way another bundle uses them. ShopPage extends
 * BaseCompatActivity and GoodsFragment extends BaseCompatFragment, and each supplies only a
 * content view. The tests check the PageLayout placed around that content, the loading, blank and
 * error state views, back handling that asks the fragment first, and the local broadcasts a
 * finished page sends to its opener. shown lists the on-screen views carrying a text and is also
 * used by LegacyPageTest; listen registers a receiver for the given actions and returns the live
 * list it fills.
 */
package com.fenvolin.weishop.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.lib.design.utils.page.PageLayout;
import com.fenvolin.lib.mvp.base.IViewerContainer;
import com.fenvolin.weishop.base.ui.activity.BaseCompatActivity;
import com.fenvolin.weishop.base.ui.fragment.BaseCompatFragment;
import com.fenvolin.weishop.library.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The page skeleton: a page of another bundle is a small subclass of BaseCompatActivity or BaseCompatFragment. */
@RunWith(RobolectricTestRunner.class)
public class PageSkeletonTest {

    public static class ShopPage extends BaseCompatActivity {
        /**
         * Counts onReload calls triggered by the error view's retry click.
         */
        int reloads;

        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup pageLayout, Bundle savedInstanceState) {
            FrameLayout content = new FrameLayout(this);
            // The generated id lets the fragment test add a fragment into this content view.
            content.setId(View.generateViewId());
            return content;
        }

        @Override
        public void onReload() {
            // super runs first so the base class's reload handling still happens; after the click
            // the test expects the error gone and the content visible.
            super.onReload();
            reloads++;
        }
    }

    public static class GoodsFragment extends BaseCompatFragment implements IViewerContainer {
        /**
         * consumeBack sets what onBackPressed returns: true keeps the activity open. backs counts
         * the calls.
         */
        boolean consumeBack;
        int backs;

        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(getContext());
        }

        @Override
        public boolean onBackPressed() {
            backs++;
            return consumeBack;
        }

        @Override
        public FragmentManager getSelfFragmentManager() {
            return getChildFragmentManager();
        }
    }

    /** The views under root that show the text. */
    public static List<View> shown(View root, String text) {
        // Returns every match instead of a boolean, so tests can require exactly one visible state
        // view and click it.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        List<View> shown = new ArrayList<>();
        for (View v : found) {
            if (v.isShown()) {
                shown.add(v);
            }
        }
        return shown;
    }

    private static List<Intent> listen(String... actions) {
        // The list fills only as the main looper delivers broadcasts, so callers drain the looper
        // before reading it.
        final List<Intent> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter);
        return got;
    }

    @Test
    public void activityBuildsItsPageAndShowsItsStates() {
        ShopPage page = Robolectric.buildActivity(ShopPage.class).setup().get();
        PageLayout pageLayout = page.findViewById(R.id.page_layout);
        View content = pageLayout.getContentView();
        // The view from onCreateContentView must sit directly inside the PageLayout.
        assertSame(pageLayout, content.getParent());

        page.setTitle("Shop");
        // setTitle must reach both the support action bar and the Topbar, which is the view found
        // by android.R.id.title.
        assertSame(page.getTopbar(), page.findViewById(android.R.id.title));
        assertEquals("Shop", page.getSupportActionBar().getTitle());
        assertEquals("Shop", page.getTopbar().getTitle());

        page.showLoading();
        // Exactly one visible loading text while loading, and none after hideLoading.
        assertEquals(1, shown(pageLayout, "加载中...").size());
        page.hideLoading();
        assertTrue(shown(pageLayout, "加载中...").isEmpty());

        page.showBlank();
        assertEquals(1, shown(pageLayout, "什么数据都木有呢").size());
        // The blank state hides the content with GONE, and hideBlank brings it back to VISIBLE.
        assertEquals(View.GONE, content.getVisibility());
        page.hideBlank();
        assertEquals(View.VISIBLE, content.getVisibility());

        page.showError("Shop closed");
        List<View> error = shown(pageLayout, "Shop closed");
        assertEquals(1, error.size());
        assertEquals(View.GONE, content.getVisibility());
        ((View) error.get(0).getParent()).performClick();
        assertEquals(1, page.reloads);
        assertTrue(shown(pageLayout, "Shop closed").isEmpty());
        assertEquals(View.VISIBLE, content.getVisibility());

        page.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fragmentBuildsItsPageAndTakesBackFirst() {
        ShopPage page = Robolectric.buildActivity(ShopPage.class).setup().get();
        GoodsFragment fragment = new GoodsFragment();
        page.getSupportFragmentManager().beginTransaction()
                .add(page.getPageLayout().getContentView().getId(), fragment).commitNow();

        // The fragment builds its own PageLayout, found inside its own view and returned by
        // getPageLayout.
        PageLayout pageLayout = fragment.getView().findViewById(R.id.page_layout);
        assertSame(fragment.getPageLayout(), pageLayout);
        View content = pageLayout.getContentView();
        // The cast picks the CharSequence overload; a null message must show the default error
        // text once.
        fragment.showError((CharSequence) null);
        assertEquals(1, shown(pageLayout, "网络似乎存在问题，请检查后重试").size());
        assertEquals(View.GONE, content.getVisibility());

        // Back goes to the fragment first. When it returns true the activity stays open; when it
        // returns false the activity finishes, and backs goes from 1 to 2.
        fragment.consumeBack = true;
        page.onBackPressed();
        assertEquals(1, fragment.backs);
        assertFalse(page.isFinishing());
        fragment.consumeBack = false;
        page.onBackPressed();
        assertEquals(2, fragment.backs);
        assertTrue(page.isFinishing());
    }

    @Test
    public void fragmentViewerContextFinishesItsActivity() {
        ShopPage page = Robolectric.buildActivity(ShopPage.class).setup().get();
        GoodsFragment fragment = new GoodsFragment();
        // The context is built directly around a fragment that was never attached; onPendingFinish
        // must still finish the activity it was given.
        new BaseCompatActivity.BaseCompatFragmentContext(page, fragment, page.getLayoutInflater()).onPendingFinish();
        assertTrue(page.isFinishing());
    }

    @Test
    public void resultsGoBackToTheOpenerOnFinish() {
        List<Intent> got = listen("com.qualator.action.openpage.ok", "com.qualator.action.openpage.cancel",
                "com.fenvolin.weishop.router.activity.callback");

        // "$key_callback_id$" form: finishing with RESULT_OK must send the ok action with the id
        // and the result Intent under "$key_result$".
        Intent opened = new Intent().putExtra("$key_callback_id$", "cb-ok");
        ShopPage page = Robolectric.buildActivity(ShopPage.class, opened).setup().get();
        page.setSupportCallbackResult(Activity.RESULT_OK, new Intent().putExtra("shopId", "42"));
        page.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals("com.qualator.action.openpage.ok", got.get(0).getAction());
        assertEquals("cb-ok", got.get(0).getStringExtra("$key_callback_id$"));
        assertEquals("42", ((Intent) got.get(0).getParcelableExtra("$key_result$")).getStringExtra("shopId"));

        opened = new Intent().putExtra("$key_callback_id$", "cb-cancel");
        // No result set: the same form sends the cancel action instead, still with its id.
        Robolectric.buildActivity(ShopPage.class, opened).setup().get().finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertEquals("com.qualator.action.openpage.cancel", got.get(1).getAction());
        assertEquals("cb-cancel", got.get(1).getStringExtra("$key_callback_id$"));

        // "#key_callback_id#" form: the route callback action carries the raw result code, here 3,
        // and the Intent's extras as a Bundle.
        opened = new Intent().putExtra("#key_callback_id#", "route-7");
        page = Robolectric.buildActivity(ShopPage.class, opened).setup().get();
        page.setSupportCallbackResult(3, new Intent().putExtra("count", 5));
        page.finish();
        shadowOf(Looper.getMainLooper()).idle();
        // got collects across all three cases, so its size grows 1, 2, 3.
        assertEquals(3, got.size());
        Intent callback = got.get(2);
        assertEquals("com.fenvolin.weishop.router.activity.callback", callback.getAction());
        assertEquals("route-7", callback.getStringExtra("#key_callback_id#"));
        assertEquals(3, callback.getIntExtra("#key_callback_result_code#", 0));
        Bundle data = callback.getBundleExtra("#key_callback_result_DATA#");
        assertNotNull(data);
        assertEquals(5, data.getInt("count"));
    }
}
