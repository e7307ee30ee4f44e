package com.fenvolin.weishop.boostbus.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.qualator.boostbus.routecenter.IActivityMsgCallback;

/**
 * Stand-in for the boostbus' IBoostbusService (the host's service "boostbus_service", not in the repository):
 * opens a page by its alias and sends messages to the open pages. flags of -1 means none.
 */
public interface IBoostbusService {
    void openPage(Context context, String pageAlias, Bundle params);

    void openPage(Context context, String pageAlias, Bundle params, int flags);

    /** Opens the page, then runs afterOpen. */
    void openPage(Context context, String pageAlias, Bundle params, int flags, Runnable afterOpen);

    /** Opens the page for a result that comes back to callback under callbackId. */
    void openPage(Context context, String pageAlias, Bundle params, String callbackId, JSBridgePageCallback callback);

    void openPageForResult(Activity activity, String pageAlias, Bundle params, int flags, int requestCode);

    /** Opens the page for a result that comes back to the fragment's onActivityResult. */
    void openPageFromFragment(Fragment fragment, String pageAlias, Bundle params, int flags, int requestCode);

    /** Opens the page for a result that comes back to callback when the page finishes. */
    void openPageForResult(Context context, String pageAlias, Bundle params, int flags, OpenPageCallback callback);

    /** Hands message to the open pages with this alias (all of them when null), then tells callback which. */
    void sendMessageToPage(Intent message, String pageAlias, IActivityMsgCallback callback);

    /** Hears the result of a page opened with a callback id: RESULT_OK with its data, or RESULT_CANCELED. */
    interface JSBridgePageCallback {
        void onPageResult(int resultCode, Intent data);
    }

    /** Hears the result of a page opened for a callback: its result code and data (null when it set none). */
    interface OpenPageCallback {
        void onPageResult(int resultCode, Intent data);
    }
}
