package com.fenvolin.weishop.mvpcaller;

import com.fenvolin.lib.mvp.itfc.IPresenter;
import com.fenvolin.lib.mvp.itfc.IViewerFlyer;

/** The caller's generated flyer: gives ShopGoodsFragment its presenter. */
public class Flyer_ShopGoodsFragment implements IViewerFlyer {
    @Override
    public IPresenter getPresenter() {
        // A new presenter on every call; no viewers share one.
        return new ShopPresenter();
    }
}
