/*
 * Keeps a connection alive with adaptive heartbeats. onConnect registers a receiver for a
 * per-package alarm action and for screen-on, then schedules. Each scheduling step asks
 * HeartBeatPolicy for the next interval and either sends at once (0) or sets an exact RTC_WAKEUP
 * alarm. When the alarm fires, sendHeartBeat cancels the alarm and the previous task and runs a
 * new HeartBeatTask on one daemon thread. Callback closes the loop: success updates the policy and
 * reschedules, while failure reports statistics, resets the policy and reconnects.
 */
package com.qualator.lib.light.network.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.ReportManager;
import com.qualator.lib.light.network.ConnectionManager;
import com.qualator.lib.light.network.session.ConnConfiguration;
import com.qualator.lib.light.utils.LightUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * heartbeat manager
 */
public class SmartHeartBeatManager {

    private Logger logger = LightUtils.getDefaultLogger();

    private static SmartHeartBeatManager mSmartHeartBeatManager = new SmartHeartBeatManager();
    /**
     * A single thread makes heartbeat tasks run one at a time; as a daemon it does not keep the
     * process alive.
     */
    private ExecutorService mHeartbeatExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "heartbeat");
            thread.setDaemon(true);
            return thread;
        }
    });


    private Context mContext;
    private HeartBeatReceiver mHeartBeatReceiver;
    private PendingIntent mHeartbeatIntent;
    private HeartBeatTask mLastHeartBeatTask;

    /**
     * scheduleTime is elapsed-realtime at scheduling, scheduleInterval is the policy's interval,
     * and actualInterval is the measured delay until sending; all three feed the failure report.
     */
    private long scheduleTime;
    private long scheduleInterval;
    private long actualInterval;

    /**
     * Success count, running total and integer average of task cost since the last failure or
     * disconnect: costs 120 and 95 give total 215 and average 107.
     */
    private int successHeartCount;
    private long heartBeatMoniterTotle;
    private long heartBeatMoniterVerage;

    private SmartHeartBeatManager() {

    }

    public static SmartHeartBeatManager getInstance() {
        return mSmartHeartBeatManager;
    }

    /**
     * set heartbeat policy
     */
    public void setHeratBeatPolicy(int minInterval, int maxInterval, int step) {
        logger.i("set heartbeat policy, min:" + minInterval + "  max:" + maxInterval + "  step:" + step);
        // Each setter ignores values of zero or less; the minimum setter also raises the current
        // interval to the new minimum.
        HeartBeatPolicy.setMinHeartInterval(minInterval);
        HeartBeatPolicy.setMaxHeartInterval(maxInterval);
        HeartBeatPolicy.setHeartStep(step);
    }

    /**
     * on connect success
     */
    public synchronized void onConnect(Context context) {
        mContext = context;
        //Register the heartbeat alarm and screen-on broadcasts
        if (mHeartBeatReceiver == null) {
            // The null check keeps repeated onConnect calls from registering a second receiver.
            mHeartBeatReceiver = new HeartBeatReceiver();
            IntentFilter heartbeatFilter = new IntentFilter();
            heartbeatFilter.addAction(getHeartBeatBroadcastAction(mContext));
            heartbeatFilter.addAction(Intent.ACTION_SCREEN_ON);
            try {
                mContext.registerReceiver(mHeartBeatReceiver, heartbeatFilter);
            } catch (Exception e) {
                // A failed registration is only logged, and scheduling still goes ahead.
                logger.w(e.toString());
            }
        }

        logger.i("connect success,schedule heartbeat now!");
        // With active true the policy enters ACTIVE; coming from another state the interval is 0,
        // so a heartbeat is sent immediately.
        scheduleNextHeartBeat(true);
    }

    /**
     * on disconnect
     */
    public synchronized void onDisConnect() {
        // mContext is only set by onConnect, so this does nothing before the first connection.
        if (mContext == null) {
            return;
        }

        logger.i("disconnected,cancel heartbeat task");

        // Statistics are cleared so a new connection starts a fresh average.
        successHeartCount = 0;
        heartBeatMoniterTotle = 0;
        heartBeatMoniterVerage = 0;

        HeartBeatPolicy.onDisConnect();

        if (mHeartbeatIntent != null) {
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(mHeartbeatIntent);
        }

        if (mHeartBeatReceiver != null) {
            try {
                mContext.unregisterReceiver(mHeartBeatReceiver);
            } catch (Exception e) {
                logger.w(e.toString());
            }
            // Cleared so the next onConnect registers the receiver again.
            mHeartBeatReceiver = null;
        }
    }

    /**
     * After receiving data (for example a TCP read callback), reschedule the next heartbeat
     */
    public void onReceiveData() {
        if (mContext == null) {
            return;
        }

        // Passes active false, but scheduleNextHeartBeat still treats it as active while the
        // screen is interactive; only with the screen off does the policy advance its state.
        logger.d("receive data,schedule next heartbeat again");

        //Reset the next heartbeat interval time
        scheduleNextHeartBeat(false);

    }

    /**
     * On a high-frequency heartbeat reply, reset the heartbeat status to ACTIVE,
     * or send a heartbeat right away if it is already active
     */
    public void onReceiveReHeartBeat() {
        if (mContext == null) {
            return;
        }

        // If not yet ACTIVE, scheduling with active true switches to ACTIVE and returns 0, which
        // sends at once. If already ACTIVE, scheduling would wait MIN_HEART_INTERVAL, so the
        // heartbeat is sent directly instead.
        if (!HeartBeatPolicy.isActive()) {
            logger.d("receive reHeartbeat,schedule next heartbeat again");
            scheduleNextHeartBeat(true);
        } else {
            logger.d("receive reHeartbeat,current status is active,send heartbeat now");
            sendHeartBeatImmediately();
        }
    }

    /**
     * Apply activation incentives and update heartbeat interval
     */
    public void onAPPActive() {
        if (mContext == null) {
            return;
        }

        // When already active nothing changes, so the current alarm stays as it is.
        if (!HeartBeatPolicy.isActive()) {
            scheduleNextHeartBeat(true);
        }
    }

    private void sendHeartBeatImmediately() {
        // Zero intervals mark an unscheduled send; sendHeartBeat then measures an actualInterval
        // of about 0.
        scheduleInterval = 0;
        actualInterval = 0;
        scheduleTime = SystemClock.elapsedRealtime();
        sendHeartBeat(mContext);
    }

    /**
     * @param active If there is an active incentive (receive data packets, clear screen lighting)
     *               Such as the active case, reset the state to the initial state
     */
    private void scheduleNextHeartBeat(boolean active) {
        // Only screen off together with active false passes false to the policy; for example, a
        // timer-driven call while the screen is on still resets to ACTIVE.
        boolean inactive = !LightUtils.isDeviceInteractive(mContext) && !active;
        long next = HeartBeatPolicy.getNextHeartBeatInterval(!inactive);
        if (next == 0) {
            sendHeartBeatImmediately();
        } else {
            scheduleInterval = next;
            actualInterval = 0;
            scheduleTime = SystemClock.elapsedRealtime();

            try {
                // The PendingIntent is built once and reused, so each new alarm replaces the
                // previous one rather than adding another.
                if (mHeartbeatIntent == null) {
                    Intent heartBeatIntent = new Intent(getHeartBeatBroadcastAction(mContext));
                    mHeartbeatIntent = PendingIntent.getBroadcast(mContext, 0, heartBeatIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                // The trigger time is wall-clock, matching the RTC_WAKEUP type, which wakes the
                // device. scheduleTime uses elapsed time only for measuring the interval.
                long triggerTime = System.currentTimeMillis() + next;
                logger.i("schedule next heartbeat after " + next / 1000 + "s");
                // setExact is used from API 19 on, where plain set may be deferred or batched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, triggerTime, mHeartbeatIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, triggerTime, mHeartbeatIntent);
                }
            } catch (Exception e) {
                // On error no alarm is set; the next heartbeat then depends on another trigger
                // such as data, screen-on or a reconnect.
                LightUtils.getDefaultLogger().e("schedule next heart beat error", e);
            }
        }
    }

    /**
     * Send a heartbeat packet to ensure that the TCP channel is valid
     */
    private void sendHeartBeat(Context context) {
        // Measured from scheduleTime: scheduled for 30000 ms but delivered after 31200 ms gives
        // 31200.
        actualInterval = SystemClock.elapsedRealtime() - scheduleTime;

        // Cancelling the alarm keeps an immediate send from being followed by a second send from
        // the old alarm.
        if (mHeartbeatIntent != null) {
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(mHeartbeatIntent);
        }

        // The old task sees the flag before sending or after its ack wait and then reports
        // nothing, so only the newest task drives the policy.
        if (mLastHeartBeatTask != null) {
            mLastHeartBeatTask.cancel();
        }

        mLastHeartBeatTask = new HeartBeatTask(mContext, new Callback(context));
        logger.d("execute heartbeat task");
        mHeartbeatExecutor.execute(mLastHeartBeatTask);
    }

    /**
     * Its methods run on the heartbeat executor thread, and each one leads either to rescheduling
     * or to a reconnect.
     */
    class Callback implements HeartBeatCallback {
        Context context = null;

        Callback(Context context) {
            this.context = context;
        }

        @Override
        public void onSuccess(long costTime) {

            logger.i("send heartbeat success,schedule next heartbeat");

            // Only non-negative costs update the statistics; the policy is still told of the
            // success.
            if (costTime >= 0) {
                successHeartCount++;
                heartBeatMoniterTotle = heartBeatMoniterTotle + costTime;
                heartBeatMoniterVerage = heartBeatMoniterTotle / successHeartCount;
            }

            // The policy is updated first, so the interval chosen next reflects this success.
            HeartBeatPolicy.onHeartBeatSuccess();
            scheduleNextHeartBeat(false);
        }

        @Override
        public void onFail() {

            logger.w("heartbeat fail,disconnect and reconnect");

            ConnConfiguration info = ConnectionManager.getInstance(context).getConnectAddress();
            int min = HeartBeatPolicy.getMinHeartInterval();
            int max = HeartBeatPolicy.getMaxHeartInterval();
            int step = HeartBeatPolicy.getHeartStep();

            //Report the failure together with the current policy and interval statistics
            if (info != null && actualInterval >= 0) {
                // Sent only when the connection address is known and the measured interval is not
                // negative.
                ReportManager.smartHeartBeatFail(context, info, min, max, step, scheduleInterval, actualInterval, successHeartCount, heartBeatMoniterVerage);
            }

            successHeartCount = 0;
            heartBeatMoniterTotle = 0;
            heartBeatMoniterVerage = 0;

            // This puts the policy in its idle state, so the next scheduling step after reconnect
            // starts from ACTIVE again.
            HeartBeatPolicy.onHeartBeatFail();
            ConnectionManager.getInstance(context).disconnect();
            ConnectionManager.getInstance(context).reconnect(false);
        }

        @Override
        public void networkUnavailable() {

            logger.w("newwork unavailable,disconnect and reconnect");

            // Unlike onFail, this leaves the policy state and statistics untouched.
            ConnectionManager.getInstance(context).disconnect();
            ConnectionManager.getInstance(context).reconnect(false);
        }
    }

    private static String getHeartBeatBroadcastAction(Context context) {
        // The package name makes the action unique per app, so an app's alarm reaches only its own
        // receiver.
        return "com.qualator.heart.beat." + getBroadcastSuffix(context);
    }

    private static String getBroadcastSuffix(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("package.");
        sb.append(context.getPackageName());
        return sb.toString();
    }

    /**
     * heartbeat broadcast receiver
     */
    class HeartBeatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-on reschedules only while connected; the receiver stays registered after a
            // connection drops without onDisConnect.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                //The screen is lit, reset the heartbeat status first, and then execute the heartbeat
                if (!ConnectionManager.getInstance(context).isConnect()) {
                    return;
                }
                logger.i("device wakes up,schedule next heartbeat");
                scheduleNextHeartBeat(true);
            } else {
                // Any other action is the heartbeat alarm, which triggers the send.
                sendHeartBeat(context);
            }
        }
    }
}
