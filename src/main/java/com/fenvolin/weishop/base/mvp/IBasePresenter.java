/*
 * Marker presenter type extending IPresenter, with no added methods.
 */
package com.fenvolin.weishop.base.mvp;

import com.fenvolin.lib.mvp.itfc.IPresenter;

public interface IBasePresenter extends IPresenter {
}
