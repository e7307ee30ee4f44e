/*
 * Declares the contract between a page host and BaseCompatDelegate: layout choices, accessors for
 * the built views, factory methods for each page part, and lifecycle and loading callbacks. These
 * sit on top of the viewer interfaces for error, blank, loading and refresh states.
 */
package com.fenvolin.weishop.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.lib.design.utils.page.PageLayout;
import com.fenvolin.lib.design.utils.page.PageOverlayLayout;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.weishop.base.mvp.IBaseViewer;
import com.fenvolin.weishop.base.mvp.IViewerBlank;
import com.fenvolin.weishop.base.mvp.IViewerError;
import com.fenvolin.weishop.base.mvp.IViewerLoading;
import com.fenvolin.weishop.base.mvp.IViewerRefresh;

public interface IBaseCompat
        extends IBaseViewer, IViewerError, IViewerBlank, IViewerLoading, IViewerRefresh {

    /**
     * A value of 0 means no content layout; BaseCompatDelegate's onCreateContentView then returns
     * null.
     */
    @LayoutRes
    int getContentLayout();

    /**
     * When false, onCreateView skips both onCreateAppBar and onAppBarCreated.
     */
    boolean isNeedAppbar();

    /**
     * When false, onCreateView skips both onCreatePageOverlay and onPageOverlayCreated.
     */
    boolean isNeedOverlay();

    PageLayout getPageLayout();

    Topbar getTopbar();

    PageOverlayLayout getPageOverlayLayout();

    AppBarLayout onCreateAppBar(LayoutInflater inflater,
                                ViewGroup container,
                                Bundle savedInstanceState,
                                View contentView);

    PageOverlayLayout onCreatePageOverlay(LayoutInflater inflater,
                                          ViewGroup container,
                                          Bundle savedInstanceState,
                                          View contentView);


    View onCreateContentView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState);

    void onReload();

    /**
     * Tied to the loading overlay: BaseCompatDelegate calls onStartLoadingData when it shows, and
     * onCompleteLoadingData then onLoadFinish when it hides.
     */
    void onStartLoadingData();

    void onCompleteLoadingData();

    void onLoadFinish();

    void onAppBarCreated(AppBarLayout appbar, Topbar topbar, Bundle savedInstanceState);

    void onPageOverlayCreated(PageOverlayLayout pageOverlayLayout, Bundle savedInstanceState);

    void onContentViewCreated(View contentView, Bundle savedInstanceState);

}
