package com.fenvolin.weishop.base.mvp;

/**
 * Optional viewer ability to show a loading indicator with options.
 */
public interface IViewerLoading {
    void showLoading(CharSequence message, boolean hasProgress, boolean intable);
    void hideLoading();
}
