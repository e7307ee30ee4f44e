/*
 * Marker viewer type extending IViewer, used as BasePresenter's viewer bound.
 */
package com.fenvolin.weishop.base.mvp;

import com.fenvolin.lib.mvp.itfc.IViewer;

public interface IBaseViewer extends IViewer {
}
