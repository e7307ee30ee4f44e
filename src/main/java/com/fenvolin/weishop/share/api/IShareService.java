package com.fenvolin.weishop.share.api;

import android.app.Activity;

import com.fenvolin.weishop.share.model.ShareInfo;

/**
 * The host's share service ("share_service"): hands a share to the channel that it names.
 */
public interface IShareService {
    /**
     * The channel is the share type carried by shareInfo.
     */
    void share(Activity activity, ShareInfo shareInfo);
}
