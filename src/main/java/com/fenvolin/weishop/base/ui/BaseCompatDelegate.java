/*
 * Builds a page view for a host implementing IBaseCompat and routes the host's loading, error and
 * blank requests to overlays on that page. onCreateView inflates a base layout, then asks the host
 * through mCompat for the content view, an optional app bar and an optional overlay, calling the
 * host's matching "created" hook after each. The PageLayout, Topbar and overlay it finds stay in
 * fields that the getters and the overlay show/hide methods read, so those methods do nothing
 * until onCreateView has run. Listeners on the overlays drive the host's loading and reload
 * callbacks.
 */
package com.fenvolin.weishop.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.lib.design.utils.page.PageLayout;
import com.fenvolin.lib.design.utils.page.PageOverlayLayout;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.weishop.account.api.IUnitAccountService;
import com.fenvolin.weishop.library.base.R;
import com.qualator.framework.Framework;

public abstract class BaseCompatDelegate implements IBaseCompat {

    private static final String TAG = "BaseCompatDelegate";

    /**
     * The host object. onCreateView calls every hook on it rather than on this object, so the
     * host's overrides of IBaseCompat methods are the ones used.
     */
    private IBaseCompat mCompat;

    /**
     * Found by the id android.R.id.title inside the app bar. It stays null when no app bar is
     * needed or the app bar has no view with that id.
     */
    private Topbar mTopbar;
    private PageOverlayLayout mPageOverlayLayout;

    private PageLayout pageLayout;

    protected BaseCompatDelegate(Context context, IBaseCompat compat) {
        mCompat = compat;
    }

    @Override
    public Topbar getTopbar() {
        return mTopbar;
    }

    @Override
    public PageOverlayLayout getPageOverlayLayout() {
        return mPageOverlayLayout;
    }


    /**
     * The steps run in a fixed order: content first, since onCreateAppBar and onCreatePageOverlay
     * both receive it, then the app bar, then the overlay.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView:" + mCompat + " savedInstanceState:" + savedInstanceState);
        //  1、加载 page layout
        View pageView = inflater.inflate(R.layout.activity_base, container, false);
        //  2、 加载 page_layout
        pageLayout = pageView.findViewById(R.id.page_layout);
        //  3、加载 content view
        View contentView = mCompat.onCreateContentView(inflater, pageLayout, savedInstanceState);
        // Null when the host makes no content view, as with the default onCreateContentView and a
        // layout id of 0. It is then not set on pageLayout, onContentViewCreated is skipped, and
        // the later steps receive null.
        if (contentView != null) {
            pageLayout.setContentView(contentView);
            mCompat.onContentViewCreated(contentView, savedInstanceState);
        }

        //  4、加载 appbar
        if (mCompat.isNeedAppbar()) {
            AppBarLayout appBar = mCompat.onCreateAppBar(inflater, pageLayout, savedInstanceState, contentView);
            if (appBar != null) {
                // An app bar the host already attached elsewhere stays where it is; only a
                // parentless one is added to pageLayout.
                if (appBar.getParent() == null) {
                    pageLayout.addView(appBar);
                }
                // A custom app bar must give its Topbar the id android.R.id.title, or navigation
                // clicks never reach onClickNavigation.
                mTopbar = appBar.findViewById(android.R.id.title);
                if (mTopbar != null) {
                    mTopbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickNavigation();
                        }
                    });
                }
            }
            // Runs even when appBar is null, so overrides must accept a null app bar and a null
            // topbar.
            mCompat.onAppBarCreated(appBar, mTopbar, savedInstanceState);
        }


        //  5、加载 page_overlay
        if (mCompat.isNeedOverlay()) {
            PageOverlayLayout overlayLayout = mCompat.onCreatePageOverlay(inflater, pageLayout, savedInstanceState, contentView);
            if (overlayLayout != null) {
                // Kept even if the host attached the overlay elsewhere, so the show/hide methods
                // still reach it.
                mPageOverlayLayout = overlayLayout;
                if (overlayLayout.getParent() == null) {
                    pageLayout.setPageOverlayLayout(overlayLayout);
                }
                // Showing the loading overlay calls onStartLoadingData. Hiding it calls
                // onCompleteLoadingData and then onLoadFinish, so showLoading and hideLoading
                // reach these hooks through visibility changes alone.
                overlayLayout.getLoadingOverlay().addOnViewVisibilityListener(new PageOverlayLayout.OnOverlayVisibilityListener() {
                    @Override
                    public void onOverlayShow(PageOverlayLayout.Overlay overlay, View view) {
                        mCompat.onStartLoadingData();
                    }

                    @Override
                    public void onOverlayHide(PageOverlayLayout.Overlay overlay, View view) {
                        mCompat.onCompleteLoadingData();
                        mCompat.onLoadFinish();

                    }
                });
                // This listener is added only when the overlay is a direct child of pageLayout
                // after the attach step. It hides the content while an error or blank overlay
                // shows and restores it on hide. Hiding content during loading is left to the
                // hideContent flag of showLoading.
                if (overlayLayout.getParent() == pageLayout) {
                    // 如果是直接添加到 page layout 中，需要控制 content view 的显示隐藏
                    PageOverlayLayout.OnOverlayVisibilityListener onOverlayVisibility = new PageOverlayLayout.OnOverlayVisibilityListener() {

                        @Override
                        public void onOverlayShow(PageOverlayLayout.Overlay overlay, View view) {
                            View content = pageLayout.getContentView();
                            if (content != null) {
                                content.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onOverlayHide(PageOverlayLayout.Overlay overlay, View view) {
                            View content = pageLayout.getContentView();
                            if (content != null) {
                                content.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                    overlayLayout.getErrorOverlay().addOnViewVisibilityListener(onOverlayVisibility);
                    overlayLayout.getBlankOverlay().addOnViewVisibilityListener(onOverlayVisibility);
                }
                // Tapping the error overlay calls the host's onReload.
                overlayLayout.getErrorOverlay().addOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCompat.onReload();
                    }
                });
            }
            // Called even when the host returned null; in that case mPageOverlayLayout stays null.
            mCompat.onPageOverlayCreated(overlayLayout, savedInstanceState);
        }

        return pageView;
    }

    @Override
    public PageLayout getPageLayout() {
        return pageLayout;
    }

    @Override
    public AppBarLayout onCreateAppBar(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState,
                                       View contentView) {
        // Inflated against pageLayout for its layout params but not attached, so the parent check
        // in onCreateView adds it.
        return (AppBarLayout) inflater.inflate(R.layout.layout_appbar, container, false);
    }

    @Override
    public void onAppBarCreated(AppBarLayout appbar, Topbar topbar, Bundle savedInstanceState) {

    }

    protected abstract void onClickNavigation();

    @Override
    public PageOverlayLayout onCreatePageOverlay(LayoutInflater inflater,
                                                 ViewGroup container,
                                                 Bundle savedInstanceState,
                                                 View contentView) {
        return (PageOverlayLayout) inflater.inflate(R.layout.layout_page_overlay, container, false);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container,
                                    Bundle savedInstanceState) {
        // The layout id comes from the host. A value of 0, the default here, means no content
        // view, so null is returned.
        int contentLayoutId = mCompat.getContentLayout();
        Log.d(TAG, "onCreateContentView mCompat.getContentLayout() return " + contentLayoutId);
        if (contentLayoutId != 0) {
            return inflater.inflate(contentLayoutId, container, false);
        }
        return null;
    }

    @Override
    public int getContentLayout() {
        return 0;
    }

    @Override
    public void onContentViewCreated(View contentView, Bundle savedInstanceState) {

    }

    @Override
    public void onPageOverlayCreated(PageOverlayLayout pageOverlayLayout, Bundle savedInstanceState) {

    }

    @Override
    public void onStartLoadingData() {

    }

    @Override
    public void onCompleteLoadingData() {

    }

    @Override
    public void onLoadFinish() {

    }

    @Override
    public void onReload() {
        // Looks up the account service by name in Framework. If the user is not logged in,
        // dealwithLogout runs before the error and blank overlays are hidden.
        IUnitAccountService service = (IUnitAccountService) Framework.service("unitAccount_service");
        if (!service.isLogin()) {
            service.dealwithLogout();
        }
        if (getPageOverlayLayout() != null) {
            getPageOverlayLayout().getErrorOverlay().hide();
            getPageOverlayLayout().getBlankOverlay().hide();
        }
    }

    @Override
    public void showRefresh() {
        // Goes through the host so its showLoading override applies. A null message gives the
        // default title, and hideContent false keeps the content visible.
        mCompat.showLoading(null, false, false);
    }

    @Override
    public void hideRefresh() {
        mCompat.hideLoading();
    }

    @Override
    public void showLoading(CharSequence msg, boolean cancelable, boolean hideContent) {
        if (getPageOverlayLayout() != null) {
            PageOverlayLayout.Overlay loading = getPageOverlayLayout().getLoadingOverlay();
            // TextUtils.isEmpty covers null and any zero-length CharSequence, so both get the
            // built-in loading title.
            loading.setTitle(TextUtils.isEmpty(msg) ? "加载中..." : msg);
            loading.show();
            if (hideContent) {
                View view = pageLayout.getContentView();
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void hideLoading() {
        if (getPageOverlayLayout() != null) {
            getPageOverlayLayout().getLoadingOverlay().hide();
        }
        // The content is made visible whatever hideContent was, even when there is no overlay.
        if (pageLayout != null) {
            View view = pageLayout.getContentView();
            if (view != null && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showError(CharSequence error) {
        if (getPageOverlayLayout() != null) {
            // Null, or a String equal to "", gives the built-in message. String.equals matches
            // only Strings, so an empty CharSequence of another type is used as the title.
            getPageOverlayLayout().getErrorOverlay().setTitle(error == null || "".equals(error) ? "网络似乎存在问题，请检查后重试" : error);
            getPageOverlayLayout().getErrorOverlay().show();
        }
    }

    @Override
    public void hideError() {
        if (getPageOverlayLayout() != null) {
            getPageOverlayLayout().getErrorOverlay().hide();
        }
    }

    @Override
    public void showBlank(CharSequence text) {
        if (getPageOverlayLayout() != null) {
            // Uses the same fallback rule as showError, with the built-in blank text.
            getPageOverlayLayout().getBlankOverlay().setTitle(text == null || "".equals(text) ? "什么数据都木有呢" : text);
            getPageOverlayLayout().getBlankOverlay().show();
        }
    }

    @Override
    public void hideBlank() {
        if (getPageOverlayLayout() != null) {
            getPageOverlayLayout().getBlankOverlay().hide();
        }
    }
}
