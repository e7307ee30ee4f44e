/*
 * Forwards page-open requests made from a Fragment to the boostbus service, which each method
 * looks up by name through Framework. The request-code open hands over the Fragment itself, the
 * callback-id open passes its Activity, and the callback-based result open is not supported.
 */
package com.fenvolin.weishop.base.page.intent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvolin.weishop.boostbus.api.IBoostbusService;
import com.qualator.framework.Framework;

public class FragmentPageRouter extends AbsPageRouter<Fragment> {

    FragmentPageRouter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void openPage(Fragment host, String pageUrl, Bundle options, int flags) {
        // A plain open is an openForResult with PageIntent.INVALID_REQUEST_CODE.
        openForResult(host, pageUrl, options, flags, PageIntent.INVALID_REQUEST_CODE);
    }

    @Override
    public void openPage(Fragment host, String pageUrl, Bundle options, String callBackId, IBoostbusService.JSBridgePageCallback pageCallback) {
        // A detached fragment has no Activity and a finishing one cannot host a new page, so the
        // request is dropped without invoking pageCallback.
        if (host.getActivity() == null || host.getActivity().isFinishing()) {
            return;
        }
        ((IBoostbusService) Framework.service("boostbus_service")).openPage(host.getActivity(), pageUrl, options, callBackId, pageCallback);
    }

    @Override
    public void openForResult(Fragment host, String pageUrl, Bundle options, int flags, int requestCode) {
        ((IBoostbusService) Framework.service("boostbus_service")).openPageFromFragment(host, pageUrl, options, flags, requestCode);
    }

    /**
     * Every call throws a RuntimeException, so for a Fragment host only the request-code overload
     * delivers results.
     */
    @Override
    public void openForResult(Fragment host, String pageUrl, Bundle options, int flags, IBoostbusService.OpenPageCallback openPageCallback) {
        throw new RuntimeException("BoostBus 没有提供此方法");
    }
}
