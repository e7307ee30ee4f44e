/*
 * Adds a search view to the top bar and, until it has been seen once, shows a tips popup under it
 * after the window gains focus. A focus gain posts a delayed show message to a handler. Showing
 * inflates the popup, anchors it under the search view and schedules a hide message. The hide
 * dismisses it and saves a preference, keyed by the concrete class name, that stops later
 * showings. The app bar is forced on because the search view lives in its top bar.
 */
package com.fenvolin.weishop.base.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.lib.design.utils.DensityUtils;
import com.fenvolin.lib.design.utils.page.PageLayout;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.weishop.library.base.R;

import java.lang.ref.WeakReference;

public class BaseCompatSearchActivity extends BaseCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected SearchView onCreateSearchView(LayoutInflater inflater, Topbar topbar) {
        return (SearchView) inflater.inflate(R.layout.layout_searchview, topbar, false);
    }

    private SearchView mSearchView;

    protected final SearchView getSearchView() {
        return mSearchView;
    }

    @Override
    public void onContentViewCreated(View contentView, Bundle savedInstanceState) {
        super.onContentViewCreated(contentView, savedInstanceState);
        // Before Lollipop, a 3dp shadow view is added to the page by hand, and its scrolling
        // behavior places it just below the app bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View shadowView = new View(this);
            shadowView.setBackgroundResource(R.drawable.bg_topbar_shadow);
            CoordinatorLayout.LayoutParams params = PageLayout.generateLayoutParams(shadowView);
            params.width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
            params.height = DensityUtils.dip2px(this, 3.0F);
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            getPageLayout().addView(shadowView, params);
        }
    }

    @Override
    public AppBarLayout onCreateAppBar(LayoutInflater inflater, ViewGroup pageLayout, Bundle savedInstanceState, View contentView) {
        return super.onCreateAppBar(inflater, pageLayout, savedInstanceState, contentView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Until the flag is saved, a show is scheduled 800 ms after every focus gain, so the
            // tip can be queued again when returning to the window.
            if (!WDPreferenceUtils
                    .loadBoolean(this, getSearchTipsPreferenceKey(this), false)) {
                mHandler.sendEmptyMessageDelayed(POPUP_SHOW, 800);
            }
        }
    }

    @Override
    public void onAppBarCreated(AppBarLayout appBar, Topbar topbar, Bundle savedInstanceState) {
        super.onAppBarCreated(appBar, topbar, savedInstanceState);
        // Inflated against the top bar only for its layout params (attach is false), then added
        // explicitly and given focus.
        mSearchView = onCreateSearchView(LayoutInflater.from(topbar.getContext()), topbar);
        topbar.addView(mSearchView);
        mSearchView.requestFocus();
    }


    void hidePopupTips() {
        // The popup stays up for 3.5 seconds before the hide message is handled.
        mHandler.sendEmptyMessageDelayed(POPUP_HIDE, 3500);
    }

    private Handler mHandler = new PopupHandler(this);


    static String getSearchTipsPreferenceKey(BaseCompatSearchActivity activity) {
        // For a subclass com.example.FooActivity the key is
        // "search_tips_showed_com.example.FooActivity", so each subclass tracks its own tip.
        return "search_tips_showed_"+activity.getClass().getName();
    }

    static class PopupHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while delayed messages are still queued.
         */
        final WeakReference<BaseCompatSearchActivity> activity;

        public PopupHandler(BaseCompatSearchActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseCompatSearchActivity activity = this.activity.get();
            // Messages that arrive after the activity is gone or finishing are dropped.
            if (null == activity || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case POPUP_SHOW:
                    // A popup that is already showing is left alone, so repeated focus gains do
                    // not stack popups.
                    if (null != activity.mPopupTips && activity.mPopupTips.isShowing()) {
                        break;
                    }
                    View search_tips_layout = activity.getLayoutInflater().inflate(R.layout.layout_popup_search_tips, null);
                    PopupWindow popupTips = activity.mPopupTips = new PopupWindow(search_tips_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    popupTips.setAnimationStyle(com.fenvolin.weishop.R.style.AnimationFade);
                    popupTips.setOutsideTouchable(false);
                    popupTips.setBackgroundDrawable(null);
                    // Anchored below the search view and shifted 10dp further down.
                    popupTips.showAsDropDown(activity.mSearchView, 0, DensityUtils.dip2px(activity, 10.0F));
                    activity.hidePopupTips();
                    break;
                case POPUP_HIDE:
                    PopupWindow popupwindow = activity.mPopupTips;
                    // The seen flag is saved only when a popup was actually showing, so the tip
                    // returns later if it was never displayed.
                    if (null != popupwindow && popupwindow.isShowing()) {
                        WDPreferenceUtils
                                .saveBoolean(activity, getSearchTipsPreferenceKey(activity), true);
                        popupwindow.dismiss();
                    }
                    break;
            }
        }
    }


    /**
     * Message codes handled by PopupHandler.
     */
    public static final int POPUP_SHOW = 0;
    public static final int POPUP_HIDE = 1;

    private PopupWindow mPopupTips;

    @Override
    public boolean isNeedAppbar() {
        return true;
    }
}
