/*
 * Optional viewer capability for a loading indicator, with cancel and content-hiding flags.
 */
package com.fenvolin.weishop.base.mvp;

public interface IViewerLoading {
    void showLoading(CharSequence message, boolean cancelable, boolean hideContent);
    void hideLoading();
}
