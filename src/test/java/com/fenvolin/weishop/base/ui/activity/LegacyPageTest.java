/*
 * Tests the older BaseActivity page, which wraps its content in a decor with a title bar, and the
 * two search pages that put a SearchView in their bar. OrdersPage turns on the title bar and
 * inline status views, while LeafPage refuses the return to the main page. The tests cover bar
 * layout, loading, error and no-data states through BaseDecorViewDelegate, right-side bar buttons,
 * a loading dialog when status views are off, orientation under a translucent theme, a search tip
 * shown once per page class, and the callback and back-to-main rules. idle moves the main looper's
 * clock so delayed posts run, and openAndFocus brings a page up and returns the tip popup only if
 * a new one appears at exactly the given delay.
 */
package com.fenvolin.weishop.base.ui.activity;

import static com.fenvolin.weishop.base.ui.PageSkeletonTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.weishop.account.api.IUnitAccountService;
import com.fenvolin.weishop.base.ui.BaseDecorViewDelegate;
import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.ui.widget.TitlebarView;
import com.qualator.framework.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The legacy page: BaseActivity wraps its content in a DecorView; the search pages put a SearchView in the bar. */
@RunWith(RobolectricTestRunner.class)
public class LegacyPageTest {

    public static class OrdersPage extends BaseActivity {
        int reloads;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Uses a library layout as content; its tip text is what the test uses to find the
            // content view.
            setContentView(R.layout.layout_popup_search_tips);
        }

        @Override
        protected boolean isNeedTitleBar() {
            return true;
        }

        @Override
        protected boolean isNeedLoadStatusView() {
            return true;
        }

        @Override
        protected String getCustomerTitle() {
            return "Orders";
        }

        @Override
        public void onReload() {
            reloads++;
        }
    }

    public static class LeafPage extends BaseActivity {
        @Override
        protected boolean canBackHomePage() {
            return false;
        }
    }

    /**
     * Walks up the parents, not counting the view itself; a detached view gives false.
     */
    private static boolean within(View view, View ancestor) {
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static void idle(long millis) {
        // idleFor moves the clock forward and runs every task due by then; idle(0) runs only tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void decorPageShowsTitleStatesAndRightButtons() {
        OrdersPage page = Robolectric.buildActivity(OrdersPage.class).setup().get();
        // Lets posted layout work run so the bar has a height.
        idle(0);
        TitlebarView bar = page.findViewById(R.id.titleBar);
        View root = page.findViewById(R.id.rootView);
        View content = shown(root, "输入关键词搜索").get(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Orders", bar.getTitle());
        assertSame(root, content.getParent());
        assertTrue(bar.getHeight() > 0);
        // The content area must begin at the bar's bottom edge, below the bar and not under it.
        assertEquals(bar.getBottom(), root.getTop());

        BaseDecorViewDelegate decor = page.getDecorViewDelegate();
        // With status views on, loading shows inline under rootView rather than in a dialog.
        decor.showLoadingDialog();
        assertEquals(1, shown(root, "加载中...").size());
        assertTrue(decor.isLoading());
        decor.dismissLoadingDialog();
        assertFalse(decor.isLoading());
        assertTrue(shown(root, "加载中...").isEmpty());

        decor.showLoadingDialog("Loading orders");
        idle(0);
        // A full back press, down then up, while loading must end the loading without finishing
        // the page.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(decor.isLoading());
        assertFalse(page.isFinishing());

        // With these flags the error also shows the retry text once. Clicking the message's parent
        // must call onReload once and clear the message.
        decor.showError(true, false, "Server busy");
        List<View> error = shown(root, "Server busy");
        assertEquals(1, error.size());
        assertEquals(1, shown(root, "点击重新加载").size());
        ((View) error.get(0).getParent()).performClick();
        assertEquals(1, page.reloads);
        assertTrue(shown(root, "Server busy").isEmpty());

        decor.showNoData("No orders yet");
        assertEquals(1, shown(root, "No orders yet").size());

        final List<View> clicks = new ArrayList<>();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(v);
            }
        };
        // The image button replaces the text button in the bar, so save leaves the bar. Each click
        // still reaches the shared listener with its own view, in order save then share.
        View save = decor.addRightTextView("Save", listener);
        idle(0);
        assertTrue(within(save, bar));
        save.performClick();
        View share = decor.addRightImageView(R.drawable.ui_comp_red, listener);
        idle(0);
        assertTrue(within(share, bar));
        assertFalse(within(save, bar));
        share.performClick();
        assertEquals(2, clicks.size());
        assertSame(save, clicks.get(0));
        assertSame(share, clicks.get(1));
    }

    @Test
    public void pageWithoutStatusViewLoadsInADialog() {
        // Only create runs, so the content is set before start and the plain BaseActivity decor,
        // without a bar, wraps it.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).create();
        BaseActivity page = controller.get();
        page.setContentView(R.layout.layout_popup_search_tips);
        controller.start().resume().visible();
        assertEquals(View.GONE, page.findViewById(R.id.titleBar).getVisibility());

        // Without status views, loading opens a dialog with the text in its window; dismissing it
        // both closes the dialog and clears isLoading.
        page.getDecorViewDelegate().showLoadingDialog("Saving");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, shown(dialog.getWindow().getDecorView(), "Saving").size());
        assertTrue(page.getDecorViewDelegate().isLoading());
        page.getDecorViewDelegate().dismissLoadingDialog();
        assertFalse(dialog.isShowing());
        assertFalse(page.getDecorViewDelegate().isLoading());
    }

    @Test
    public void translucentPageKeepsItsOrientation() {
        BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // On an opaque theme the orientation request is honoured.
        page.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());

        // Once the translucent style is applied to the theme, FixUtil sees the page as
        // translucent. The landscape request is then ignored, orientation stays portrait, and
        // fixOrientation returns true.
        page.getTheme().applyStyle(android.R.style.Theme_Translucent_NoTitleBar, true);
        assertTrue(FixUtil.isTranslucentOrFloating(page));
        page.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertTrue(FixUtil.fixOrientation(page));
    }

    private static PopupWindow openAndFocus(ActivityController<? extends Activity> controller, long delay) {
        // The popup from before focus is captured first. For delay 500, nothing new may appear by
        // 400 ms and the tip must be there at 500 ms; if the latest popup is unchanged, null is
        // returned.
        controller.start().resume().visible().windowFocusChanged(true);
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        idle(delay - 100);
        assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        idle(100);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return tip == before ? null : tip;
    }

    @Test
    public void searchPagesShowTheirTipOnce() {
        // Only create runs so the content can be set before the page starts.
        ActivityController<BaseSearchActivity> controller = Robolectric.buildActivity(BaseSearchActivity.class).create();
        BaseSearchActivity page = controller.get();
        page.setContentView(R.layout.layout_popup_search_tips);
        SearchView search = page.getSearchView();
        assertTrue(within(search, page.findViewById(R.id.titleBar)));
        PopupWindow tip = openAndFocus(controller, 500);
        assertTrue(tip.isShowing());
        assertEquals(1, shown(tip.getContentView(), "输入关键词搜索").size());
        // After 3500 ms more the tip must be gone, and the preference key built from the class
        // name must be true.
        idle(3500);
        assertFalse(tip.isShowing());
        String key = "search_tips_showed_" + BaseSearchActivity.class.getName();
        assertTrue(WDPreferenceUtils.loadBoolean(page, key, false));
        controller.pause().stop().destroy();

        // A second instance of the same class finds the key set, so no tip appears and
        // openAndFocus gives null.
        controller = Robolectric.buildActivity(BaseSearchActivity.class).create();
        controller.get().setContentView(R.layout.layout_popup_search_tips);
        assertNull(openAndFocus(controller, 500));
        controller.pause().stop().destroy();

        // The compat page uses its own class name in the key, puts its SearchView in the Topbar
        // and waits 800 ms.
        ActivityController<BaseCompatSearchActivity> compat = Robolectric.buildActivity(BaseCompatSearchActivity.class).create();
        assertTrue(within(compat.get().getSearchView(), compat.get().getTopbar()));
        tip = openAndFocus(compat, 800);
        assertTrue(tip.isShowing());
        // the field stands open in the bar and has the focus: typing begins at once
        View field = compat.get().getSearchView().findViewById(androidx.appcompat.R.id.search_src_text);
        assertTrue(field.isShown() && field.hasFocus());
        // the window gets the focus back while the tip is up: no second tip
        compat.windowFocusChanged(false).windowFocusChanged(true);
        // 800 ms is long enough for a second delayed tip; the latest popup must still be the
        // first.
        idle(800);
        assertSame(tip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        idle(3500);
        assertFalse(tip.isShowing());
        compat.pause().stop().destroy();

        compat = Robolectric.buildActivity(BaseCompatSearchActivity.class).create();
        // A second compat instance shows no tip.
        assertNull(openAndFocus(compat, 800));
    }

    @Test
    public void resultAndBackRulesOfTheHelper() {
        final List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("com.qualator.action.openpage.ok"));
        ((IUnitAccountService) Framework.service("unitAccount_service")).login();

        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class,
                new Intent().putExtra("$key_callback_id$", "cb-1")).setup();
        BaseActivity page = controller.get();
        page.setCurPageAlias("OrderDetailPage");
        // With an alias set, a plain BaseActivity must ask to return to the main page; the alias
        // is cleared again before finishing.
        assertTrue(page.isShouldReturnMainActivity());
        page.setCurPageAlias(null);
        page.setSupportCallbackResult(Activity.RESULT_OK, new Intent().putExtra("orderId", "7"));
        page.finish();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one ok broadcast, carrying the callback id and the result Intent.
        assertEquals(1, got.size());
        assertEquals("cb-1", got.get(0).getStringExtra("$key_callback_id$"));
        assertEquals("7", ((Intent) got.get(0).getParcelableExtra("$key_result$")).getStringExtra("orderId"));
        controller.pause().stop().destroy();

        LeafPage leaf = Robolectric.buildActivity(LeafPage.class).setup().get();
        leaf.setCurPageAlias("OrderDetailPage");
        // The same alias on LeafPage gives false because its canBackHomePage returns false.
        assertFalse(leaf.isShouldReturnMainActivity());
    }
}
