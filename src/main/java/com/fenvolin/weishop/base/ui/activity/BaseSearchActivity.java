/*
 * Shows a search view in the topbar and, once per activity class, a search tip popup under it.
 * When the window first gains focus and the per-class flag is unset, a message posted 500 ms later
 * shows the popup; showing it schedules a hide 3500 ms later. The hide dismisses the popup and
 * saves the flag, so the tip stays hidden on later launches. The handler holds the activity
 * weakly, and onDestroy drops pending messages so neither message runs after teardown.
 */
package com.fenvolin.weishop.base.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.lib.design.utils.DensityUtils;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.weishop.library.base.R;

import java.lang.ref.WeakReference;

@Deprecated
public class BaseSearchActivity extends BaseActivity {

    /**
     * Message codes handled by PopupHandler.
     */
    public static final int POPUP_SHOW = 0;
    public static final int POPUP_HIDE = 1;

    /**
     * Built during field initialisation, so it uses the looper of the thread that creates the
     * activity.
     */
    private Handler mHandler = new PopupHandler(this);

    /**
     * Set once a show has been posted, so later focus changes in the same instance post no second
     * popup.
     */
    private boolean mPostShow;
    private Runnable mDismissRunnable;
    /**
     * Created only when POPUP_SHOW runs; null until then.
     */
    private PopupWindow mPopupTips;
    private SearchView mSearchView;

    @Override
    public void onReload() {
        super.onReload();
        mSearchView.clearFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Factory hook that subclasses may override; the result is added to the topbar by the caller,
     * so it must not be null. Passing the topbar with attach set to false gives the view topbar
     * layout params without adding it.
     */
    protected SearchView onCreateSearchView(LayoutInflater inflater, Topbar topbar) {
        return (SearchView) inflater.inflate(R.layout.layout_searchview, topbar, false);
    }

    /**
     * Null until the decor view has finished initialising, because the field is assigned only in
     * onDecorViewInitFinished.
     */
    protected final SearchView getSearchView() {
        return mSearchView;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The saved flag defaults to false, so a class that has never finished a tip shows one.
        if (hasFocus && !WDPreferenceUtils.loadBoolean(this, getSearchTipsPreferenceKey(this),
                false)) {
            if (!mPostShow) {
                mPostShow = true;
                mHandler.sendEmptyMessageDelayed(POPUP_SHOW, 500);
                return;
            }
        }
    }

    @Override
    void onDecorViewInitFinished() {
        // android 5.0以下加个阴影
        Topbar topbar = getDecorViewDelegate().getTopbar();
        LayoutInflater inflater = LayoutInflater.from(topbar.getContext());
        mSearchView = onCreateSearchView(inflater, topbar);
        topbar.addView(mSearchView);
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup rootView = getDecorViewDelegate().getRootView();
            View shadow = new View(this);
            shadow.setBackgroundResource(R.drawable.bg_topbar_shadow);
            // The strip is 3 dp converted to pixels for this density and spans the root's full
            // width.
            rootView.addView(shadow, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 3));
        }
    }

    /**
     * Called right after the popup is shown, so the tip stays up for 3.5 s.
     */
    void hidePopupTips() {
        mHandler.sendEmptyMessageDelayed(POPUP_HIDE, 3500);
    }

    /**
     * Keyed by the runtime class name, so each subclass tracks its own tip: a subclass a.b.Foo
     * gives the key search_tips_showed_a.b.Foo.
     */
    static String getSearchTipsPreferenceKey(BaseSearchActivity activity) {
        return "search_tips_showed_" + activity.getClass().getName();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(POPUP_SHOW);
        mHandler.removeMessages(POPUP_HIDE);
        super.onDestroy();
    }

    /**
     * Static with a weak reference, so queued delayed messages do not keep a destroyed activity
     * alive.
     */
    static class PopupHandler extends Handler {

        final WeakReference<BaseSearchActivity> activity;

        public PopupHandler(BaseSearchActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseSearchActivity instance = activity.get();
            // A collected or finishing activity must not create or dismiss windows, so the message
            // is dropped.
            if (instance == null || instance.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case POPUP_SHOW:
                    View content = instance.getLayoutInflater().inflate(R.layout.layout_popup_search_tips,
                            null);
                    instance.mPopupTips = new PopupWindow(content, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager
                            .LayoutParams.WRAP_CONTENT, false);
                    instance.mPopupTips.setAnimationStyle(com.fenvolin.weishop.R.style.AnimationFade);
                    instance.mPopupTips.setOutsideTouchable(false);
                    instance.mPopupTips.setBackgroundDrawable(null);
                    // Anchored below the search view with a 10 dp vertical offset.
                    instance.mPopupTips.showAsDropDown(instance.mSearchView, 0, DensityUtils.dip2px(instance, 10));
                    instance.hidePopupTips();
                    break;
                case POPUP_HIDE:
                    // The flag is saved only when a visible popup is dismissed, so if the activity
                    // ends before the hide fires, the tip shows again next time.
                    if (instance.mPopupTips != null && instance.mPopupTips.isShowing()) {
                        WDPreferenceUtils.saveBoolean(instance, getSearchTipsPreferenceKey(instance), true);
                        instance.mPopupTips.dismiss();
                    }
                    break;

            }
        }
    }


}
