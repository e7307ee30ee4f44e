package com.fenvolin.android.lib.wdjobmanager;

import android.content.Context;

import com.fenvolin.android.lib.wdjobmanager.utils.LogRecorder;
import com.fenvolin.android.lib.wdjobmanager.utils.support.WDPersistableBundleCompat;

/**
 * One run of a job. The {@link JobCreator} creates a new instance for every run.
 */
public abstract class WDJob {

    public enum Result {
        /** Success. A one-off job ends, and a periodic job goes on with its period. */
        SUCCESS,
        /** Failure. A one-off job ends, and a periodic job goes on with its period. */
        FAILURE,
        /** A one-off job is rescheduled under a new id. */
        RESCHEDULE
    }

    private volatile Context mContext;
    private volatile Params mParams;
    /**
     * Volatile because a job may be set up on one thread and run or read on another.
     */
    private volatile boolean mExecuted;

    protected abstract Result onRunJob(Params params);

    /**
     * The flag is set before onRunJob, so wasExecuted is true even when onRunJob throws.
     */
    final Result runJob() {
        mExecuted = true;
        return onRunJob(mParams);
    }

    final WDJob setContext(Context context) {
        mContext = context;
        return this;
    }

    /**
     * setRequest must come before runJob, otherwise onRunJob receives null params.
     */
    final WDJob setRequest(WDJobRequest request) {
        mParams = new Params(request);
        return this;
    }

    protected final Context getContext() {
        return mContext;
    }

    public final Params getParams() {
        return mParams;
    }

    final boolean wasExecuted() {
        return mExecuted;
    }

    Result getFailureResult() {
        return Result.FAILURE;
    }

    void updateJobId(int newJobId) {
        LogRecorder.record("WDJob" + this + " rescheduled as job " + newJobId);
    }

    @Override
    public String toString() {
        // An id of -1 and a null tag mean the request has not been set yet.
        return "job{id=" + (mParams == null ? -1 : mParams.getId()) + ", tag=" + (mParams == null ? null : mParams.getTag()) + "}";
    }

    public static final class Params {
        private final WDJobRequest mRequest;

        private Params(WDJobRequest request) {
            mRequest = request;
        }

        public int getId() {
            return mRequest.getJobId();
        }

        public String getTag() {
            return mRequest.getTag();
        }

        public WDPersistableBundleCompat getExtras() {
            return mRequest.getExtras();
        }

        WDJobRequest getRequest() {
            return mRequest;
        }
    }
}
