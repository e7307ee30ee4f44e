/*
 * Implements the unit service interface for the app. setCookies and clearCookies write to and
 * empty the shared WebView CookieManager. sendLocalPush turns a JSON payload into a system
 * notification that opens the app. updateAppConfig asks the config agent to refresh the online
 * config. The cookie-setting and push methods catch every exception and only log it, so bad input
 * never reaches the caller.
 */
package com.fenvolin.weishop.base.bifrost;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.fenvolin.android.lib.bifrost_extension.api.IUnitBftService;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.qualator.framework.Framework;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用对 Bifrost 扩展的实现：cookies 写入/清空 WebView 的 CookieManager，本地推送发通知，
 * 配置更新交给配置中心。
 */
public class BifrostCallback implements IUnitBftService {
    public static final String CHANNEL_ID = "bifrost_local_push";
    /** The notification's extras carry the push data under this key; its launch intent carries route_data. */
    public static final String EXTRA_PUSH_DATA = "bifrost_push_data";

    private static final Logger logger = LoggerFactory.getLogger("BifrostCallback");

    /** cookieStr: a JSON array of {"url": ..., "cookie": "name=value; ..."}, each set for its URL. */
    @Override
    public void setCookies(String cookieStr) {
        try {
            JSONArray cookies = new JSONArray(cookieStr);
            CookieManager cookieManager = CookieManager.getInstance();
            for (int i = 0; i < cookies.length(); i++) {
                JSONObject cookie = cookies.getJSONObject(i);
                String url = cookie.optString("url");
                String value = cookie.optString("cookie");
                // optString gives an empty string for a missing key, so an entry without a url or
                // a cookie is skipped, not set.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(value)) {
                    cookieManager.setCookie(url, value);
                }
            }
            // Only reached when the whole loop succeeds; an exception jumps to the catch, and
            // entries set before it stay set.
            cookieManager.flush();
        } catch (Exception e) {
            logger.w("cookies not set: " + e);
        }
    }

    @Override
    public void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // The null callback means nobody is told when the removal finishes.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /** pushData: the JSON of the local notification (title, description, id, route_data ...). */
    @Override
    public void sendLocalPush(Context pContext, String pushData) {
        try {
            JSONObject push = new JSONObject(pushData);
            Context context = pContext.getApplicationContext();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a notification needs a channel; this runs on every push, and
                // creating a channel id that already exists leaves the existing channel in place.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Local push", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            Bundle extras = new Bundle();
            // The whole raw payload travels in the notification extras, not just the parsed
            // fields.
            extras.putString(EXTRA_PUSH_DATA, pushData);
            builder.setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(push.optString("title"))
                    .setContentText(push.optString("description"))
                    .setAutoCancel(true)
                    .addExtras(extras);
            // With no launch intent the notification is still posted, just without a tap action.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.putExtra("route_data", push.optString("route_data"));
                // The id's hash is both the request code and the notification id, so a push with
                // the same id replaces the earlier notification and, through FLAG_UPDATE_CURRENT,
                // its route_data. A payload without an id gives the empty string, whose hash is 0,
                // so all such pushes share one slot.
                builder.setContentIntent(PendingIntent.getActivity(context, push.optString("id").hashCode(), launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            manager.notify(push.optString("id").hashCode(), builder.build());
        } catch (Exception e) {
            logger.w("local push not sent: " + e);
        }
    }

    @Override
    public void updateAppConfig() {
        // Uses the framework's application context, not the caller's.
        AppConfigAgent.updateOnlineConfig(Framework.appContext());
    }
}
