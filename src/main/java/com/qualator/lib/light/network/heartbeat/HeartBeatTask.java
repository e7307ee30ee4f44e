/*
 * Runs one heartbeat attempt on the executor thread. It checks the network, sends the packet
 * through ConnectionManager, then waits up to 10,000 ms on the "heartbeat" blocker for an
 * acknowledgement. A null result starts another attempt until curRetryCount reaches retryCount,
 * and then onFail is called. cancel() is checked before sending and after the wait, so a task
 * replaced by a newer one reports nothing.
 */
package com.qualator.lib.light.network.heartbeat;

import android.content.Context;
import android.os.SystemClock;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.network.ConnectionManager;
import com.qualator.lib.light.utils.LightUtils;
import com.qualator.lib.light.utils.NetworkUtils;
import com.qualator.lib.light.utils.ThreadBlocker;

class HeartBeatTask implements Runnable {

    private Logger logger = LightUtils.getDefaultLogger();

    private Context mContext;
    private HeartBeatCallback mHeartBeatCallback;

    private int retryCount = 1;
    private int curRetryCount = 0;

    /**
     * Volatile because cancel() is called from the manager's thread while run() executes on the
     * heartbeat executor thread.
     */
    private volatile boolean cancel = false;
    private long startTime;

    HeartBeatTask(Context context, HeartBeatCallback callback) {
        this.mContext = context;
        this.mHeartBeatCallback = callback;
        // Read once here (2 or 1 from the policy), so later policy changes do not affect this
        // attempt.
        retryCount = HeartBeatPolicy.getRetryCount();
    }

    public void cancel() {
        cancel = true;
    }

    @Override
    public void run() {

        if (cancel) {
            logger.i("heart beat task has cancel");
            return;
        }

        // Taken once in run(), so the cost passed to onSuccess includes the time spent on every
        // retry.
        startTime = SystemClock.elapsedRealtime();

        sendHeartBeat();
    }

    private void sendHeartBeat() {

        if (cancel) {
            logger.i("heart beat task has cancel");
            return;
        }

        // Counts each attempt, including the first: with retryCount 2, the first null ack gives 1
        // < 2 and retries, and the second gives 2 < 2 false and calls onFail.
        curRetryCount++;

        if (NetworkUtils.isNetworkAvalid(mContext)) {
            try {
                logger.d("Send a heartbeat packet...");
                ConnectionManager.getInstance(mContext).sendHeartBeat();
                Object heartBeatAck = ThreadBlocker.setBlocker("heartbeat", 1000 * 10);
                if (cancel) {
                    logger.i("heart beat task has cancel");
                    return;
                }

                if (heartBeatAck == null) {
                    if (curRetryCount < retryCount) {
                        logger.d("send heartbeat fail,try again...");
                        sendHeartBeat();
                    } else {
                        mHeartBeatCallback.onFail();
                    }
                } else {
                    mHeartBeatCallback.onSuccess(SystemClock.elapsedRealtime() - startTime);
                }
            } catch (Exception e) {
                logger.e("Send a heartbeat packet error");
                mHeartBeatCallback.onFail();
            }
        } else {
            // Without a network there is no send and no retry; the callback decides what happens
            // next.
            mHeartBeatCallback.networkUnavailable();
        }
    }
}
