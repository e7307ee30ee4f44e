/*
 * Schedules reconnection attempts on a dedicated daemon handler thread and spaces them out with a
 * back-off. Callers request a reconnect through scheduleReconnect, which clears the failure count,
 * or autoScheduleReconnect, which bases the delay on the failure count. Both first check the
 * network; if it is down, they report failure and register a connectivity receiver instead of
 * scheduling. Each queued message runs reconnect(), which hands the work to
 * SessionManager.connectSync and records failures in the static ReconnectPolicy. When the receiver
 * sees the network return, it unregisters itself and schedules an immediate attempt.
 */
package com.qualator.lib.light.network.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.network.ConnectionManager;
import com.qualator.lib.light.utils.LightUtils;
import com.qualator.lib.light.utils.NetworkUtils;

import java.util.Random;

/**
 * 重连管理器
 */
public class ReconnectManager {
    /**
     * The only message kind used; every send removes pending ones first, so at most one attempt is
     * queued.
     */
    private static final int MESSAGE_RECONNECT = 100;

    private ReconnHandler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Non-null while a receiver is registered; the register and unregister methods check it to
     * avoid registering twice.
     */
    private ConnectivityBroadcastReceiver mConnectivityBroadcastReceiver;

    private static ReconnectManager mInstance;
    private Context mContext;

    private Logger logger = LightUtils.getDefaultLogger();

    /**
     * Lazily creates the shared instance; the context from the first call is kept and later
     * contexts are ignored.
     */
    public static ReconnectManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (ReconnectManager.class) {
                if (mInstance == null) {
                    mInstance = new ReconnectManager(ctx);
                }
            }
        }
        return mInstance;
    }

    private ReconnectManager(Context context) {
        this.mContext = context;
        initHandler();
    }

    /**
     * Builds a fresh thread and handler; also used to recover when a send fails, for example after
     * exit() has quit the looper.
     */
    private void initHandler() {
        if (mHandlerThread != null) {
            exit();
        }
        mHandlerThread = new HandlerThread("reconnect");
        mHandlerThread.setDaemon(true);
        mHandlerThread.start();
        mHandler = new ReconnHandler(mHandlerThread.getLooper());
    }

    /**
     * schedule a reconnect job
     */
    public synchronized void scheduleReconnect() {
        // The delay here is only jitter, 0 to 2999 ms, from ReconnectPolicy.getCurrentInterval.
        scheduleReconnect(ReconnectPolicy.getCurrentInterval());
    }

    /**
     * schdedule a reconnect job after ${after} time
     *
     * @param after
     */
    public synchronized void scheduleReconnect(long after) {
        // 判断网络是否可用,若不可用,则不尝试进行重连
        if (!checkNetwork()) {
            // With no network, it waits for a connectivity broadcast rather than retrying; the
            // receiver later calls scheduleReconnect(0).
            registerConnectivityReceiver();
            ConnectionManager.getInstance(mContext).connectFail();
            return;
        }

        //reset retry policy
        ReconnectPolicy.reset();

        // Because the policy was just reset, a later autoScheduleReconnect starts the back-off
        // over at 5 minutes plus jitter.
        sendReconnectCommand(after);
        logger.d("reconnection after " + after);
    }

    /**
     * 自动重连, 一般用于出现exception后的重连. 重连时, 若当前存在连接, 则第一次尝试会复用该链接
     */
    public synchronized void autoScheduleReconnect() {
        if (!checkNetwork()) {
            registerConnectivityReceiver();
            ConnectionManager.getInstance(mContext).connectFail();
            return;
        }
        // Unlike scheduleReconnect, this keeps the failure count, so the delay grows with it; for
        // example, after two failures it is 20 minutes plus 0 to 2999 ms.
        long after = ReconnectPolicy.getAutoInterval();
        sendReconnectCommand(after);
        logger.d("auto reconnection after " + after + ",current retry times:"
                + ReconnectPolicy.getCurRetryCount());

    }

    private void sendReconnectCommand(long after) {
        // Drops any pending attempt, so a new schedule replaces the old one instead of adding to
        // it.
        mHandler.removeMessages(MESSAGE_RECONNECT);
        boolean isSend;
        // A zero or negative delay sends the message at once.
        if (after > 0) {
            isSend = mHandler.sendEmptyMessageDelayed(MESSAGE_RECONNECT, after);
        } else {
            isSend = mHandler.sendEmptyMessage(MESSAGE_RECONNECT);
        }

        // Handler sends return false once the looper has quit, as after exit(); a new thread and
        // handler are made and the same delay is sent again.
        if (!isSend) {
            logger.w("send reconnect command fail");
            //if send fail ,recreate ReconnHandler then resend.
            initHandler();
            sendReconnectCommand(after);
        }
    }

    /**
     * check the netWork whether avalid
     */
    public boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvalid(mContext)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 重置重连策略，会清空所有重连次数
     */
    public void reset() {
        // Clears the failure count and stops listening for connectivity changes; an attempt
        // already queued is not removed.
        ReconnectPolicy.reset();
        unregisterConnectivityReceiver();
    }

    /**
     * Runs on the handler thread for each MESSAGE_RECONNECT.
     */
    private void reconnect() {
        try {
            // Passes while mFailCount + 1 < 10, so up to nine failures are allowed; after that,
            // the thread is quit and failure is reported.
            if (!ReconnectPolicy.checkReconnectPolicy()) {
                exit();
                ConnectionManager.getInstance(mContext).connectFail();
                logger.d("The maximum number of retries, exit reconnect thread");
            } else {
                // A connection made elsewhere in the meantime is reported as success, and the
                // failure count is left unchanged.
                if (ConnectionManager.getInstance(mContext).isConnect()) {
                    logger.d("start to reconnect but connection has already created");
                    ConnectionManager.getInstance(mContext).connectSuccess();
                    return;
                }
                if (!SessionManager.getInstance(mContext).connectSync()) {
                    // Turns a false result into an exception so both kinds of failure share the
                    // catch below.
                    throw new RuntimeException("reconnect failed");
                }
            }
        } catch (Exception e) {
            logger.d("reconnect error:" + e.getMessage());
            // Each failed attempt raises the count read by getAutoInterval and
            // checkReconnectPolicy. No new attempt is queued here; if the network is gone, the
            // receiver is registered so work can resume later.
            ReconnectPolicy.onReconnectFail();
            boolean networkAvalid = checkNetwork();
            if (!networkAvalid) {
                registerConnectivityReceiver();
                ConnectionManager.getInstance(mContext).connectFail();
            }
        }
    }

    /**
     * Quits the looper but keeps mHandler, so the next send fails and sendReconnectCommand builds
     * a new thread.
     */
    private void exit() {
        mHandler.removeMessages(MESSAGE_RECONNECT);
        mHandlerThread.quit();
        mHandlerThread = null;
    }

    /**
     * Synchronized with the schedule methods so that only one receiver is added; registration
     * errors are only logged.
     */
    private synchronized void registerConnectivityReceiver() {
        if (mConnectivityBroadcastReceiver == null) {
            try {
                mConnectivityBroadcastReceiver = new ConnectivityBroadcastReceiver();
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                mContext.registerReceiver(mConnectivityBroadcastReceiver, filter);
                logger.d("register connectivity receiver.");
            } catch (Exception e) {
                logger.e("register connectivity receiver error", e);
            }
        }
    }

    /**
     * Returns at once when nothing is registered; clearing the field lets a later register call
     * add a new receiver.
     */
    private void unregisterConnectivityReceiver() {
        logger.d("unregist the connectivity receiver");
        try {
            if (mConnectivityBroadcastReceiver == null) {
                return;
            }
            mContext.unregisterReceiver(mConnectivityBroadcastReceiver);
            mConnectivityBroadcastReceiver = null;
        } catch (Exception e) {
            logger.e("unregister connectivity receiver error", e);
        }
    }

    private final class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Proceeds only when the broadcast does not report total loss of connectivity and
            // NetworkUtils also finds the network usable.
            if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                if (NetworkUtils.isNetworkAvalid(context)) {
                    // Unregistering first keeps a repeated broadcast from scheduling again;
                    // scheduleReconnect(0) also resets the failure count.
                    unregisterConnectivityReceiver();
                    scheduleReconnect(0);
                    return;
                }
            }
            logger.d("skip reconnec ,net work is not avalid");
        }
    }

    private class ReconnHandler extends Handler {

        public ReconnHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            reconnect();
        }
    }


    /**
     * Holds static back-off state shared by every caller; mFailCount counts failed attempts since
     * the last reset.
     */
    static class ReconnectPolicy {
        private static final int RANDOM_INTERVAL = 3000;
        private static final long MINUTE = 1000 * 60;
        /**
         * Ten delays, one for each failure count from 0 to 9; the length of this array also sets
         * MAX_RETRY_COUNT.
         */
        private static final long[] FIXED_INTERVAL = new long[]{5 * MINUTE, 10 * MINUTE,
                20 * MINUTE, 30 * MINUTE, 30 * MINUTE,
                60 * MINUTE, 60 * MINUTE, 60 * MINUTE,
                60 * MINUTE, 60 * MINUTE};

        private static int mFailCount;

        private static final int MAX_RETRY_COUNT = FIXED_INTERVAL.length;

        private ReconnectPolicy() {
        }

        /**
         * handler on reconnect fail
         */
        public static void onReconnectFail() {
            mFailCount++;
        }

        /**
         * reset
         */
        public static void reset() {
            mFailCount = 0;
        }

        /**
         * check reconnect policy whether pass
         *
         * @return false is reconnect fail frequently ,true is pass
         */
        public static boolean checkReconnectPolicy() {
            return getCurRetryCount() < MAX_RETRY_COUNT;
        }

        /**
         * return the current retry count
         *
         * @return count times
         */
        public static int getCurRetryCount() {
            // One more than the failure count, which is the number of the attempt about to be
            // made.
            return mFailCount + 1;
        }

        public static long getCurrentInterval() {
            Random random = new Random();
            // Jitter from 0 to 2999 ms, using a new Random on each call.
            return random.nextInt(RANDOM_INTERVAL);
        }

        public static long getAutoInterval() {
            long interval = getCurrentInterval();
            // Counts past the table use 60 minutes; for example, an mFailCount of 12 gives 60
            // minutes plus jitter.
            if (mFailCount < FIXED_INTERVAL.length) {
                interval += FIXED_INTERVAL[mFailCount];
            } else {
                interval += 60 * MINUTE;
            }
            return interval;
        }
    }

}
