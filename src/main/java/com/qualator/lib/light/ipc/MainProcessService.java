package com.qualator.lib.light.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualator.lib.light.ReportManager;

/**
 * Started by the light process when it lost the main process: starting it brings the main
 * process back, which binds LightService again.
 */
public class MainProcessService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ReportManager.startMainProcessService(getApplicationContext());
        MainProcessCommunicator.getInstance(getApplicationContext()).bindService();
        // Stops only if no later start request has arrived. Once the bind is requested, nothing
        // more is done here, so the service does not stay running.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing can bind to this service; it is only started.
        return null;
    }
}
