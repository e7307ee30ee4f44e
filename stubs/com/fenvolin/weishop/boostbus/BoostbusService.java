package com.fenvolin.weishop.boostbus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.weishop.boostbus.api.IBoostbusService;
import com.qualator.boostbus.routecenter.IActivityMsgCallback;
import com.qualator.boostbus.routecenter.IMessageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the boostbus' service "boostbus_service" (outside code, not in the repository): a page alias opens
 * the activity that the manifest gives it (see PageService), with the params as extras; a page opened with a
 * callback id reports its result through the "openpage.ok" / "openpage.cancel" local broadcasts that the page
 * sends when it sets its result or finishes; a message to pages goes to the open pages that handle messages.
 * It keeps what it was asked to open (asked()), also the pages of other bundles, which have no activity here.
 */
public class BoostbusService implements IBoostbusService {
    private static final String TAG = "Boostbus";
    private static final String ACTION_OK = "com.qualator.action.openpage.ok";
    private static final String ACTION_CANCEL = "com.qualator.action.openpage.cancel";
    private static final String KEY_CALLBACK_ID = "$key_callback_id$";

    private final PageService mPages;
    private final List<Pair<String, Bundle>> mAsked = new ArrayList<>();

    public BoostbusService(PageService pages) {
        mPages = pages;
    }

    /** The page aliases that it was asked to open, with their params, oldest first. */
    public synchronized List<Pair<String, Bundle>> asked() {
        return new ArrayList<>(mAsked);
    }

    private Intent pageIntent(Context context, String pageAlias, Bundle params, int flags) {
        synchronized (this) {
            mAsked.add(Pair.create(pageAlias, params));
        }
        ComponentName page = PageService.findActivity(context, pageAlias);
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
