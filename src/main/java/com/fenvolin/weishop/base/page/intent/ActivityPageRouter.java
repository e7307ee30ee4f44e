/*
 * Each open call looks up the service registered as "boostbus_service" afresh and forwards the
 * host, URL, options, flags and code or callback unchanged. The router keeps no state beyond the
 * host held by its base class. The registered service must implement IBoostbusService for the cast
 * to succeed.
 */
package com.fenvolin.weishop.base.page.intent;

import android.app.Activity;
import android.os.Bundle;

import com.fenvolin.weishop.boostbus.api.IBoostbusService;
import com.qualator.framework.Framework;

/**
 * Routes page opens for an Activity host through the service registered as "boostbus_service". A
 * result comes back to the activity's onActivityResult or to the callback.
 */
public class ActivityPageRouter extends AbsPageRouter<Activity> {

    /**
     * Package-private: only code in this package creates the router, and the given activity
     * becomes the host of the host-less open calls.
     */
    ActivityPageRouter(Activity activity) {
        super(activity);
    }

    @Override
    public void openPage(Activity host, String pageUrl, Bundle options, int flags) {
        ((IBoostbusService) Framework.service("boostbus_service")).openPage(host, pageUrl, options, flags);
    }

    @Override
    public void openPage(Activity host, String pageUrl, Bundle options, String callBackId, IBoostbusService.JSBridgePageCallback pageCallback) {
        ((IBoostbusService) Framework.service("boostbus_service")).openPage(host, pageUrl, options, callBackId, pageCallback);
    }

    @Override
    public void openForResult(Activity host, String pageUrl, Bundle options, int flags, int requestCode) {
        ((IBoostbusService) Framework.service("boostbus_service")).openPageForResult(host, pageUrl, options, flags, requestCode);
    }

    @Override
    public void openForResult(Activity host, String pageUrl, Bundle options, int flags, IBoostbusService.OpenPageCallback openPageCallback) {
        ((IBoostbusService) Framework.service("boostbus_service")).openPageForResult(host, pageUrl, options, flags, openPageCallback);
    }
}
