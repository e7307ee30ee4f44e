/*
 * Bound and started service of the light process that hands the communicator's binder to the main
 * process and keeps itself in the foreground. onCreate gets the communicator and connection
 * manager singletons, starts a ServiceMoniter that tracks daily alive time, and registers a
 * receiver through which the foreground notification can be reset or replaced by broadcast. Each
 * start request promotes the service to the foreground, and every bind returns the same binder.
 */
package com.qualator.lib.light.ipc;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.keepalive.ForgroundService;
import com.qualator.lib.light.network.ConnectionManager;
import com.qualator.lib.light.utils.LightUtils;

public class LightService extends Service {
    protected Logger logger = LightUtils.getDefaultLogger();
    public LightProcessCommunicator mLightProcessCommunicator;
    public ConnectionManager mConnectionManager;
    private NotificationBroadcastReceiver mNotificationBroadcastReceiver;

    private final static String ACTION_RESET_FOREGROUND_SERVICE = "com.qualator.light.action.notification.reset";
    private final static String ACTION_UPDATE_FOREGROUND_SERVICE = "com.qualator.light.action.notification.update";

    @Override
    public void onCreate() {
        super.onCreate();
        logger.i("light process service has created");

        mLightProcessCommunicator = LightProcessCommunicator.getInstance(getApplicationContext());
        mConnectionManager = ConnectionManager.getInstance(getApplicationContext());
        ServiceMoniter serviceMoniter = new ServiceMoniter(this);
        serviceMoniter.start();

        mNotificationBroadcastReceiver = new NotificationBroadcastReceiver();
        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction(ACTION_RESET_FOREGROUND_SERVICE);
        notificationFilter.addAction(ACTION_UPDATE_FOREGROUND_SERVICE);
        // On API 33 and later, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from
        // reaching this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mNotificationBroadcastReceiver, notificationFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNotificationBroadcastReceiver, notificationFilter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same Stub, which lives as long as the communicator singleton.
        return mLightProcessCommunicator.getIBinder();
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, not onBind, when clients bind again
        // after all have unbound.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ForgroundService.startForegroundService(this);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // unless new start requests are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers onDestroy running without the receiver having been set.
        if (mNotificationBroadcastReceiver != null) {
            unregisterReceiver(mNotificationBroadcastReceiver);
        }
    }

    private class NotificationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_RESET_FOREGROUND_SERVICE.equals(intent.getAction())) {
                onResetNotification();
            } else if (ACTION_UPDATE_FOREGROUND_SERVICE.equals(intent.getAction())) {
                onUpdateNotification(intent);
            }
        }

        private void onResetNotification() {
            ForgroundService.onResetNotification(LightService.this);
        }

        private void onUpdateNotification(Intent intent) {
            // The update broadcast carries the new Notification as a Parcelable extra under
            // "notification"; a missing extra is ignored.
            Notification notification = intent.getParcelableExtra("notification");
            if (notification != null) {
                ForgroundService.updateNotification(LightService.this, notification);
            }
        }
    }
}
