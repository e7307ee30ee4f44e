/*
 * Optional viewer capability for starting and stopping a refresh indicator.
 */
package com.fenvolin.weishop.base.mvp;

public interface IViewerRefresh {
    void showRefresh();
    void hideRefresh();
}
