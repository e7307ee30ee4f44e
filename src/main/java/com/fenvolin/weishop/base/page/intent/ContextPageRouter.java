package com.fenvolin.weishop.base.page.intent;

import android.content.Context;
import android.os.Bundle;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.weishop.boostbus.api.IBoostbusService;
import com.qualator.framework.Framework;

/**
 * Routes page opens for a context that is no activity through the service registered as
 * "boostbus_service". Such a context has no onActivityResult: a request code is dropped and the
 * page opens plainly; the callback form still reports the result.
 */
public class ContextPageRouter extends AbsPageRouter<Context> {

    /**
     * Kept per router and used only to note a dropped request code.
     */
    private Logger logger = Logger.getLogger(getClass());

    ContextPageRouter(Context context) {
        super(context);
    }

    @Override
    public void openPage(Context host, String pageUrl, Bundle options, int flags) {
        ((IBoostbusService) Framework.service("boostbus_service")).openPage(host, pageUrl, options, flags);
    }

    @Override
    public void openPage(Context host, String pageUrl, Bundle options, String callBackId, IBoostbusService.JSBridgePageCallback pageCallback) {
        ((IBoostbusService) Framework.service("boostbus_service")).openPage(host, pageUrl, options, callBackId, pageCallback);
    }

    @Override
    public void openForResult(Context host, String pageUrl, Bundle options, int flags, int requestCode) {
        // A plain context has no onActivityResult, so the request code could never be answered.
        logger.w("a Context gets no page result, request code " + requestCode + " dropped: " + pageUrl);
        // The page still opens with the same options and flags, but no result is returned.
        openPage(host, pageUrl, options, flags);
    }

    /**
     * Unlike the request-code form, this one reaches the service, because the callback needs no
     * activity.
     */
    @Override
    public void openForResult(Context host, String pageUrl, Bundle options, int flags, IBoostbusService.OpenPageCallback openPageCallback) {
        ((IBoostbusService) Framework.service("boostbus_service")).openPageForResult(host, pageUrl, options, flags, openPageCallback);
    }
}
