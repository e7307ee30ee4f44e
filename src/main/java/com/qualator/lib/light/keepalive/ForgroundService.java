/*
 * Puts a Service into the foreground with one fixed notification id, choosing what to do by API
 * level and device brand. startForegroundService and onResetNotification both go through
 * startService. updateNotification swaps in a caller-built notification under the same id.
 */
package com.qualator.lib.light.keepalive;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.qualator.lib.light.utils.LightUtils;

public class ForgroundService {

    /**
     * Shared by every startForeground call here, including the inner service, so each call targets
     * the same notification slot.
     */
    private static final int NOTIFYID = 798;

    /**
     * 开启服务提高保活率
     */
    public static void startForegroundService(Service context) {
        // Only API level 22 gets the brand check; on a match the method returns before anything is
        // started.
        if (Build.VERSION.SDK_INT == 22) {
            // API 22 的 vivo 机型不开启前台服务
            String brand = Build.BRAND;
            if (!TextUtils.isEmpty(brand)) {
                // Lowercasing lets the brand match in any letter case.
                String lowerBrand = brand.toLowerCase();
                if (lowerBrand.contains("vivo")) {
                    return;
                }
            }
        }

        startService(context);
    }

    public static void onResetNotification(Service context) {
        startService(context);
    }

    public static void updateNotification(Service context, Notification notification) {
        context.startForeground(NOTIFYID, notification);
    }

    static private void startService(Service context) {
        // Below 18 only the empty Notification is posted; from 25 upward neither branch runs, so
        // nothing is started at all.
        if (Build.VERSION.SDK_INT < 18) {
            context.startForeground(NOTIFYID, new Notification());
        } else if (Build.VERSION.SDK_INT < 25) {
            context.startForeground(NOTIFYID, new Notification());
            // On API levels 18 to 24 a second service is also started. It posts under the same id,
            // leaves the foreground with removal and then stops itself.
            Intent innerIntent = new Intent(context, InnerService.class);
            LightUtils.startService(context, innerIntent);
        }
    }

    public static class InnerService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Uses the same id as the outer service; stopForeground(true) then removes the
            // notification before stopSelf ends this service.
            startForeground(NOTIFYID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }


}
