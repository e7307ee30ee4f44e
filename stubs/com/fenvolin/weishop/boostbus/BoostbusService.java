package com.fenvolin.weishop.boostbus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.weishop.boostbus.api.IBoostbusService;
import com.qualator.boostbus.routecenter.IActivityMsgCallback;
import com.qualator.boostbus.routecenter.IMessageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the boostbus' service "boostbus_service" (outside code, not in the repository): a page alias opens
 * the activity that the manifest gives it (see PageService), with the params as extras; a page opened with a
 * callback id reports its result through the "openpage.ok" / "openpage.cancel" local broadcasts that the page
 * sends when it sets its result or finishes; a message to pages goes to the open pages that handle messages.
 * A page opened for a result comes back to the activity's or the fragment's onActivityResult, or, opened with an
 * OpenPageCallback, to the callback through the "router.activity.callback" local broadcast ("#key_callback_id#")
 * that the page sends when it finishes. Every open request is reported: logged with its alias, extras and flags,
 * and kept in requests(), also the pages of other bundles, which
 * have no activity here: an alias that no activity of the manifest has (see PageService for the "page_alias"
 * meta-data) opens nothing, and its report is what the run sees.
 */
public class BoostbusService implements IBoostbusService {
    private static final String TAG = "Boostbus";
    private static final String ACTION_OK = "com.qualator.action.openpage.ok";
    private static final String ACTION_CANCEL = "com.qualator.action.openpage.cancel";
    private static final String KEY_CALLBACK_ID = "$key_callback_id$";

    private static final String ACTION_ROUTER_CALLBACK = "com.fenvolin.weishop.router.activity.callback";
    private static final String KEY_ROUTER_CALLBACK_ID = "#key_callback_id#";

    private final PageService mPages;
    private final List<OpenRequest> mRequests = new ArrayList<>();

    /** An open request as the boostbus got it: the alias, the extras, the flags (-1 none), whether a page opened. */
    public static final class OpenRequest {
        public final String alias;
        public final Bundle params;
        public final int flags;
        public final boolean opened;

        OpenRequest(String alias, Bundle params, int flags, boolean opened) {
            this.alias = alias;
            this.params = params == null ? null : new Bundle(params);
            this.flags = flags;
            this.opened = opened;
        }
    }

    /** The open requests so far, oldest first. */
    public synchronized List<OpenRequest> requests() {
        return new ArrayList<>(mRequests);
    }

    public BoostbusService(PageService pages) {
        mPages = pages;
    }

    private Intent pageIntent(Context context, String pageAlias, Bundle params, int flags) {
        ComponentName page = PageService.findActivity(context, pageAlias);
        synchronized (this) {
            mRequests.add(new OpenRequest(pageAlias, params, flags, page != null));
        }
        Log.i(TAG, "open " + pageAlias + " extras " + params + " flags " + flags);
        if (page == null) {
            Log.w(TAG, "no page has the alias " + pageAlias);
            return null;
        }
        Intent intent = new Intent().setComponent(page);
        if (params != null) {
            intent.putExtras(params);
        }
        if (flags != -1) {
            intent.addFlags(flags);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void openPage(Context context, String pageAlias, Bundle params) {
        openPage(context, pageAlias, params, -1);
    }

    @Override
    public void openPage(Context context, String pageAlias, Bundle params, int flags) {
        openPage(context, pageAlias, params, flags, null);
    }

    @Override
    public void openPage(Context context, String pageAlias, Bundle params, int flags, Runnable afterOpen) {
        Intent intent = pageIntent(context, pageAlias, params, flags);
        if (intent != null) {
            context.startActivity(intent);
            if (afterOpen != null) {
                afterOpen.run();
            }
        }
    }

    @Override
    public void openPage(Context context, String pageAlias, Bundle params, final String callbackId,
                         final JSBridgePageCallback callback) {
        Intent intent = pageIntent(context, pageAlias, params, -1);
        if (intent == null) {
            return;
        }
        intent.putExtra(KEY_CALLBACK_ID, callbackId);
        if (callback != null) {
            final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
            IntentFilter filter = new IntentFilter(ACTION_OK);
            filter.addAction(ACTION_CANCEL);
            broadcasts.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent result) {
                    if (callbackId != null && callbackId.equals(result.getStringExtra(KEY_CALLBACK_ID))) {
                        broadcasts.unregisterReceiver(this);
                        boolean ok = ACTION_OK.equals(result.getAction());
                        callback.onPageResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                                ok ? (Intent) result.getParcelableExtra("$key_result$") : null);
                    }
                }
            }, filter);
        }
        context.startActivity(intent);
    }

    @Override
    public void openPageForResult(Activity activity, String pageAlias, Bundle params, int flags, int requestCode) {
        Intent intent = pageIntent(activity, pageAlias, params, flags);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void openPageFromFragment(Fragment fragment, String pageAlias, Bundle params, int flags, int requestCode) {
        Intent intent = pageIntent(fragment.requireContext(), pageAlias, params, flags);
        if (intent != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void openPageForResult(Context context, String pageAlias, Bundle params, int flags,
                                  final OpenPageCallback callback) {
        Intent intent = pageIntent(context, pageAlias, params, flags);
        if (intent == null) {
            return;
        }
        final String callbackId = UUID.randomUUID().toString();
        intent.putExtra(KEY_ROUTER_CALLBACK_ID, callbackId);
        if (callback != null) {
            final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
            broadcasts.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent result) {
                    if (callbackId.equals(result.getStringExtra(KEY_ROUTER_CALLBACK_ID))) {
                        broadcasts.unregisterReceiver(this);
                        Bundle data = result.getBundleExtra("#key_callback_result_DATA#");
                        callback.onPageResult(result.getIntExtra("#key_callback_result_code#", Activity.RESULT_CANCELED),
                                data == null ? null : new Intent().putExtras(data));
                    }
                }
            }, new IntentFilter(ACTION_ROUTER_CALLBACK));
        }
        context.startActivity(intent);
    }

    @Override
    public void sendMessageToPage(Intent message, String pageAlias, IActivityMsgCallback callback) {
        List<Activity> pages = mPages.pages(pageAlias);
        for (Activity page : pages) {
            if (page instanceof IMessageHandler) {
                ((IMessageHandler) page).handleMessage(message);
            }
        }
        if (callback != null) {
            callback.onReceiveMessage(pages, message);
        }
    }
}
