package com.qualator.lib.light.network.heartbeat;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.utils.LightUtils;

/**
 * Heartbeat interval policy:
 * <p>
 * 1. heartbeat round follows the following three states:
 * ACTIVE - Device wakes up
 * | when current heartbeat success
 * v
 * ADJUSTED - adjust heartbeat interval, after NET_STATUS_TEST_COUNT network test rounds
 * |
 * | when heartbeat failure reach upper limit, or current interval >
 * v            MAX_HEART_INTERVAL, can not improve again
 * SATBLE - stable round, retry after failure
 * <p>
 * 2. if(preStatus == ACTIVE):
 * next heartbeat schedule time 't1' = MIN_HEART_INTERVAL, to confirm if network is available
 * else if(preStatus == ADJUSTED && netTestCount < NET_STATUS_TEST_COUNT):
 * next heartbeat schedule time 't2' = MIN_HEART_INTERVAL, to confirm if network is available
 * <p>
 * | after wainting for network test count ,schedule new Intervals according to the following algorithm:
 * v
 * if(preStatus == ADJUSTED && netTestCount >= NET_STATUS_TEST_COUNT):
 * heartbeat success : next heartbeat schedule time 't3' = curHeart + HEART_STEP
 * <p>
 * 3. When APP is active or receives a high-frequency heartbeat packet, the status is reset to ACTIVE
 */
class HeartBeatPolicy {
    private static Logger logger = LightUtils.getDefaultLogger();
    /**
     * Starts idle. The first interval request moves it to ACTIVE and returns 0, so the first
     * heartbeat is sent at once.
     */
    private static HBStatus status = HBStatus.ADIL;

    private enum HBStatus {
        ACTIVE,
        ADJUSTED,
        SATBLE,
        ADIL,
    }

    //Maximum number of heartbeat false packets allowed by the stable state
    private static final int MAX_HEART_FAIL_COUNT = 3;
    //Net Status Test Count
    private static final int NET_STATUS_TEST_COUNT = 3;
    /**
     * The interval recorded as stable after a success sits this far below the interval just
     * probed. Example: curHeart 90000 gives successHeart 70000, never below MIN_HEART_INTERVAL.
     */
    private static final int SUCCESS_STEP = 20000;
    //Heartbeat cycle lower bound
    private static int MIN_HEART_INTERVAL = 30000;
    //Heartbeat cycle upper limit
    private static int MAX_HEART_INTERVAL = 380000;
    private static int HEART_STEP = MIN_HEART_INTERVAL;
    //Current Heartbeat Cycle
    private static int curHeart = MIN_HEART_INTERVAL;
    //Stable heartbeat cycle, recorded when heartbeat success
    private static int successHeart = MIN_HEART_INTERVAL;
    /**
     * Successful heartbeats sent at the minimum interval while ADJUSTED. Growth of curHeart only
     * starts once this reaches NET_STATUS_TEST_COUNT.
     */
    private static int netTestCount = 0;
    /**
     * Failures at the probed interval. Reaching MAX_HEART_FAIL_COUNT ends adjustment and moves the
     * policy to SATBLE.
     */
    private static int curHeartFailCount = 0;
    /**
     * Failures while SATBLE. Reaching MAX_HEART_FAIL_COUNT makes the next failure reset every
     * interval to the minimum.
     */
    private static int successHeartFailCount = 0;

    private HeartBeatPolicy() {

    }

    /**
     * Set the lower bound of heartbeat cycle
     *
     * @param minInterval MIN_HEARTBEAT_INTERVAL
     */
    public static void setMinHeartInterval(int minInterval) {
        // Non-positive values are ignored. Only curHeart is raised to the new bound; successHeart
        // may stay below it until the next success or clear().
        if (minInterval > 0) {
            MIN_HEART_INTERVAL = minInterval;
            if (curHeart < MIN_HEART_INTERVAL) {
                curHeart = MIN_HEART_INTERVAL;
            }
        }
    }

    public static int getMinHeartInterval() {
        return MIN_HEART_INTERVAL;
    }

    /**
     * Set upper limit of heartbeat cycle
     *
     * @param maxInterval MAX_HEARTBEAT_INTERVAL
     */
    public static void setMaxHeartInterval(int maxInterval) {
        // Only successHeart is clamped, so curHeart may already exceed the new bound. The next
        // refresh then moves the policy to SATBLE.
        if (maxInterval > 0) {
            MAX_HEART_INTERVAL = maxInterval;
            if (successHeart > MAX_HEART_INTERVAL) {
                successHeart = MAX_HEART_INTERVAL;
            }
        }
    }

    public static int getMaxHeartInterval() {
        return MAX_HEART_INTERVAL;
    }

    /**
     * set interval step
     */
    public static void setHeartStep(int step) {
        if (step > 0) {
            HEART_STEP = step;
        }
    }

    public static int getHeartStep() {
        return HEART_STEP;
    }

    /**
     * If the current status is active (just clear screen or receive a high-frequency heartbeat packet)
     */
    public static boolean isActive() {
        return status == HBStatus.ACTIVE;
    }

    public static void onDisConnect() {
        if (status == HBStatus.ADIL) {
            return;
        }
        status = HBStatus.ADIL;
        clear();
        printStatus();
    }

    /**
     * Modify status when heartbeat success
     */
    public static void onHeartBeatSuccess() {
        // In ACTIVE or ADIL a success changes no counters.
        if (status == HBStatus.ADJUSTED) {
            if (netTestCount < NET_STATUS_TEST_COUNT) {
                netTestCount++;
            } else {
                curHeartFailCount = 0;
                // Recorded before curHeart grows, so successHeart trails the interval that just
                // succeeded by SUCCESS_STEP. Example: the default step of 30000 takes curHeart
                // from 60000 to 90000 after a success at 60000, leaving successHeart at 40000.
                successHeart = curHeart - SUCCESS_STEP;
                if (successHeart < MIN_HEART_INTERVAL) {
                    successHeart = MIN_HEART_INTERVAL;
                }
                curHeart += HEART_STEP;
            }
        } else if (status == HBStatus.SATBLE) {
            successHeartFailCount = 0;
        }
        printStatus();
    }

    /**
     * A heartbeat request failure status modification (here for heartbeat timeouts and no heartbeat response)
     */
    public static void onHeartBeatFail() {
        switch (status) {
            case ACTIVE:
                //  Return to the initial state only according to the online processing
                break;
            case ADJUSTED:
                // Failures during the network test rounds are not counted against the probed
                // interval.
                if (netTestCount >= NET_STATUS_TEST_COUNT) {
                    curHeartFailCount++;
                }
                break;
            case SATBLE:
                if (successHeartFailCount < MAX_HEART_FAIL_COUNT) {
                    successHeartFailCount++;
                } else {
                    // On the fourth consecutive stable failure, with MAX_HEART_FAIL_COUNT = 3, all
                    // intervals drop back to the minimum.
                    clear();
                }
                break;
        }
        // Every failure ends in ADIL, so the next interval request re-enters ACTIVE and sends
        // immediately.
        status = HBStatus.ADIL;
        printStatus();
    }

    /**
     * get retry count
     */
    public static int getRetryCount() {
        // Once the interval is being probed, a lost ack gets one resend before it counts as a
        // failure.
        if (status == HBStatus.ADJUSTED && netTestCount >= NET_STATUS_TEST_COUNT) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * get next heartbeat interval
     *
     * @param active If there is an active incentive (receive data packets, clear screen lighting)
     *               Such as the active case, reset the state to the initial state
     * @return Next heartbeat interval, in milliseconds; 0 means send immediately
     */
    public static long getNextHeartBeatInterval(boolean active) {
        // Captured before refresh(), because ACTIVE only returns MIN_HEART_INTERVAL when it was
        // already ACTIVE. Coming from any other state it returns 0.
        HBStatus preStatus = status;

        refresh(active);

        long next;
        switch (status) {
            case ACTIVE:
                if (preStatus == HBStatus.ACTIVE) {
                    next = MIN_HEART_INTERVAL;
                    break;
                } else {
                    return 0;
                }
            case ADJUSTED:
                // During network tests the short interval is used, even though curHeart may be
                // longer.
                next = (netTestCount < NET_STATUS_TEST_COUNT) ? MIN_HEART_INTERVAL : curHeart;
                break;
            case SATBLE:
                next = successHeart;
                break;
            default:
                return 0;
        }
        return next;
    }

    /**
     * refresh heartbeat status
     */
    private static void refresh(boolean active) {
        logger.i("refresh heartbeat status... ");

        // An active incentive always restarts network testing, but it keeps curHeart and
        // successHeart, so later adjustment resumes from the learned interval.
        if (active) {
            status = HBStatus.ACTIVE;
            netTestCount = 0;
            printStatus();
            return;
        }

        switch (status) {
            case ADIL:
                status = HBStatus.ACTIVE;
                break;
            //if current status is ACTIVE,convert status to ADJUSTED forcibly
            case ACTIVE:
                status = HBStatus.ADJUSTED;
                break;
            case ADJUSTED:
                //If the current net status is not detected through the node,
                // the optimization algorithm is not started
                if (netTestCount < NET_STATUS_TEST_COUNT) {
                    status = HBStatus.ADJUSTED;
                } else if (curHeartFailCount < MAX_HEART_FAIL_COUNT && curHeart <= MAX_HEART_INTERVAL) {
                    status = HBStatus.ADJUSTED;
                } else {
                    status = HBStatus.SATBLE;
                }
                break;
            case SATBLE:
                status = HBStatus.SATBLE;
                break;
        }

        printStatus();
    }

    /**
     * reset heartbeat interval
     */
    private static void clear() {
        // This does not touch status, so callers set the state they want.
        curHeart = MIN_HEART_INTERVAL;
        successHeart = MIN_HEART_INTERVAL;
        netTestCount = 0;
        curHeartFailCount = 0;
        successHeartFailCount = 0;
    }

    private static void printStatus() {
        String statusStr = "current heartbeat status : " + status + (new StringBuilder(" ,curHeart : ")).append(curHeart).
                append(" ,netTestCount : ").append(netTestCount).append(" ,curHeartFailCount : ").append(curHeartFailCount).
                append(" ,successHeartFailCount : ").append(successHeartFailCount).toString();
        logger.d(statusStr);
    }
}
