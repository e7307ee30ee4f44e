package com.fenvolin.android.lib.wdjobmanager;

import android.content.Context;

import com.fenvolin.android.lib.wdjobmanager.utils.LogRecorder;
import com.fenvolin.android.lib.wdjobmanager.utils.support.WDPersistableBundleCompat;

/**
 * 一次任务执行；{@link JobCreator} 每次执行都创建新的实例。
 */
public abstract class WDJob {

    public enum Result {
        /** 成功；一次性任务结束，周期任务按周期继续 */
        SUCCESS,
        /** 失败；一次性任务结束，周期任务按周期继续 */
        FAILURE,
        /** 一次性任务以新的 id 重新调度 */
        RESCHEDULE
    }

    private volatile Context mContext;
    private volatile Params mParams;
    private volatile boolean mExecuted;

    protected abstract Result onRunJob(Params params);

    final Result runJob() {
        mExecuted = true;
        return onRunJob(mParams);
    }

    final WDJob setContext(Context context) {
        mContext = context;
        return this;
    }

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
