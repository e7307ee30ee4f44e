package com.fenvolin.weishop.base.page.intent;

import android.os.Bundle;

import com.fenvolin.weishop.boostbus.api.IBoostbusService;

/**
 * Opens pages for one host (an activity, a fragment or a context). PageIntent calls the host-less
 * forms, which hand the host given at construction to the router's own open calls.
 */
public abstract class AbsPageRouter<T> {

    /**
     * The host given at construction. The host-less forms below always open from this host.
     */
    protected final T mHost;

    /**
     * Package-private, so only routers in this package extend it.
     */
    AbsPageRouter(T host) {
        this.mHost = host;
    }

    /**
     * The host-less forms only pass mHost to the abstract form with the same arguments, so a
     * subclass overrides the host forms alone.
     */
    public void openPage(String pageUrl, Bundle options, int flags) {
        openPage(mHost, pageUrl, options, flags);
    }

    public void openPage(String pageUrl, Bundle options, String callBackId, IBoostbusService.JSBridgePageCallback pageCallback) {
        openPage(mHost, pageUrl, options, callBackId, pageCallback);
    }

    public void openForResult(String pageUrl, Bundle options, int flags, int requestCode) {
        openForResult(mHost, pageUrl, options, flags, requestCode);
    }

    public void openForResult(String pageUrl, Bundle options, int flags, IBoostbusService.OpenPageCallback openPageCallback) {
        openForResult(mHost, pageUrl, options, flags, openPageCallback);
    }

    public abstract void openPage(T host, String pageUrl, Bundle options, int flags);

    public abstract void openPage(T host, String pageUrl, Bundle options, String callBackId, IBoostbusService.JSBridgePageCallback pageCallback);

    public abstract void openForResult(T host, String pageUrl, Bundle options, int flags, int requestCode);

    public abstract void openForResult(T host, String pageUrl, Bundle options, int flags, IBoostbusService.OpenPageCallback openPageCallback);
}
