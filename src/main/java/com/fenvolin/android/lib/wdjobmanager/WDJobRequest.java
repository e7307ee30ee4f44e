/*
 * Holds one job's schedule, constraints and extras. Requests are made through the nested Builder
 * and converted to and from JSON for the job storage. build checks the window and draws an id from
 * the storage unless the builder copies one. The copy constructor Builder(request, newJob)
 * underlies reschedule and the three clone builders, which differ only in the window they set
 * afterwards. Identity is the id alone. scheduledAt and started are the only mutable fields; they
 * are set through package-private setters after construction and kept in the JSON, so a reloaded
 * request comes back with them.
 */
package com.fenvolin.android.lib.wdjobmanager;

import com.fenvolin.android.lib.wdjobmanager.utils.LogRecorder;
import com.fenvolin.android.lib.wdjobmanager.utils.support.WDPersistableBundleCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A job request: one-off (a window or an exact time), periodic (first delay plus interval) or flex periodic
 * (interval plus flex). startMs and endMs are delays from scheduledAt (when it was scheduled, in
 * System.currentTimeMillis). Requests are found and cancelled by tag; jobName is the name given to the
 * {@link JobCreator}.
 */
public final class WDJobRequest {

    public enum NetworkType {
        ANY,
        CONNECTED
    }

    /**
     * Never 0 when it comes from build, which swaps a zero builder id for a fresh storage id;
     * fromJson passes the stored id straight in.
     */
    private final int mJobId;
    private final String mJobName;
    private final String mTag;
    private final long mStartMs;
    private final long mEndMs;
    private final long mIntervalMs;
    private final long mFlexMs;
    private final boolean mExact;
    private final boolean mRequiresEndMsInvalid;
    private final NetworkType mNetworkType;
    private final boolean mRequiresCharging;
    private final boolean mRequiresDeviceIdle;
    private final boolean mPersisted;
    private final boolean mUpdateCurrent;
    private final int mFailureCount;
    private final WDPersistableBundleCompat mExtras;

    /**
     * Not set by the constructor or by build; cloneBuilder subtracts it from the current time to
     * find how much of the window has passed.
     */
    private long mScheduledAt;
    /**
     * The runner sets it to true before a job runs and back to false before it plans a periodic
     * request again; it is persisted, so a stored request shows whether a run was under way.
     */
    private boolean mStarted;

    private WDJobRequest(Builder builder, int jobId) {
        mJobId = jobId;
        mJobName = builder.mJobName;
        mTag = builder.mTag;
        mStartMs = builder.mStartMs;
        mEndMs = builder.mEndMs;
        mIntervalMs = builder.mIntervalMs;
        mFlexMs = builder.mFlexMs;
        mExact = builder.mExact;
        mRequiresEndMsInvalid = builder.mRequiresEndMsInvalid;
        mNetworkType = builder.mNetworkType;
        mRequiresCharging = builder.mRequiresCharging;
        mRequiresDeviceIdle = builder.mRequiresDeviceIdle;
        mPersisted = builder.mPersisted;
        mUpdateCurrent = builder.mUpdateCurrent;
        mFailureCount = builder.mFailureCount;
        // getExtras never returns null. A non-null builder bundle is shared by reference, so a
        // copy made through a clone builder shares one extras object with its source.
        mExtras = builder.mExtras == null ? new WDPersistableBundleCompat() : builder.mExtras;
    }

    public int getJobId() {
        return mJobId;
    }

    public String getTag() {
        return mTag;
    }

    String getJobName() {
        return mJobName;
    }

    public long getStartMs() {
        return mStartMs;
    }

    public long getEndMs() {
        return mEndMs;
    }

    public long getIntervalMs() {
        return mIntervalMs;
    }

    public long getFlexMs() {
        return mFlexMs;
    }

    public boolean isExact() {
        return mExact;
    }

    /** A flex request also has an interval, so periodic means an interval without flex. */
    public boolean isPeriodic() {
        return mIntervalMs > 0 && mFlexMs <= 0;
    }

    /**
     * With interval 0, both this test and isPeriodic fail, so the request is one-off and the
     * runner removes it from storage after it runs.
     */
    public boolean isFlexPeriodic() {
        return mIntervalMs > 0 && mFlexMs > 0;
    }

    /** A one-off request past its end runs late unless it was built with requiresEndMsInvalid. */
    public boolean runsWhenOverdue() {
        return !mRequiresEndMsInvalid;
    }

    public boolean isUpdateCurrent() {
        return mUpdateCurrent;
    }

    public WDPersistableBundleCompat getExtras() {
        return mExtras;
    }

    public long getScheduledAt() {
        return mScheduledAt;
    }

    void setScheduledAt(long scheduledAt) {
        mScheduledAt = scheduledAt;
    }

    public boolean isStarted() {
        return mStarted;
    }

    void setStarted(boolean started) {
        mStarted = started;
    }

    public int schedule() {
        return WDJobManager.getInstance().schedule(this);
    }

    /** Schedules a copy from now with the same delays; a new id when newJob, one more failure when failure. */
    int reschedule(boolean failure, boolean newJob) {
        // With newJob false the builder keeps this id, so build reuses it; with newJob true the
        // builder id is 0 and build takes the storage's next id.
        Builder builder = new Builder(this, newJob);
        if (failure) {
            // The failure count only grows here, by one for each failed reschedule, and it shows
            // in toString.
            builder.mFailureCount++;
        }
        return builder.build().schedule();
    }

    void onPeriodicFailure() {
        LogRecorder.record("WDJobRequest periodic run of " + this + " failed, the next period runs as planned");
    }

    /** A one-off copy (same id) whose window is what is left of this one's, measured from now. */
    public Builder cloneBuilder() {
        Builder builder = new Builder(this, false);
        // Example: a window of 60000..120000 ms, 90000 ms after scheduling, gives start = max(0,
        // -30000) = 0 and end = max(0, 30000) = 30000. At 150000 ms both ends clamp to 0. Keeping
        // end at or above start means build's window check never fails for this copy.
        long elapsed = System.currentTimeMillis() - mScheduledAt;
        builder.mStartMs = Math.max(0, mStartMs - elapsed);
        builder.mEndMs = Math.max(builder.mStartMs, mEndMs - elapsed);
        return builder;
    }

    /** A periodic copy (same id) whose first run is delayMs from now. */
    public Builder cloneBuilderWithDelay(long delayMs) {
        Builder builder = new Builder(this, false);
        // Both ends are the delay, so the first run is a single point; the interval and the flags
        // stay as copied.
        builder.mStartMs = delayMs;
        builder.mEndMs = delayMs;
        return builder;
    }

    /** A flex periodic copy (same id), its first window counted from now. */
    public Builder cloneFlexBuilder() {
        // No field changes: the copied start and end are still intervalMs - flexMs and intervalMs
        // from setFlexPeriodic, and the proxy counts them from the moment it plans.
        return new Builder(this, false);
    }

    /**
     * Extras are written as a JSON string nested in this object, not as a nested object, and
     * fromJson reads them back with getString. Key names here must match those in fromJson.
     */
    String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", mJobId);
        json.put("jobName", mJobName);
        json.put("tag", mTag);
        json.put("startMs", mStartMs);
        json.put("endMs", mEndMs);
        json.put("intervalMs", mIntervalMs);
        json.put("flexMs", mFlexMs);
        json.put("exact", mExact);
        json.put("requiresEndMsInvalid", mRequiresEndMsInvalid);
        json.put("networkType", mNetworkType.name());
        json.put("requiresCharging", mRequiresCharging);
        json.put("requiresDeviceIdle", mRequiresDeviceIdle);
        json.put("persisted", mPersisted);
        json.put("updateCurrent", mUpdateCurrent);
        json.put("failureCount", mFailureCount);
        json.put("extras", mExtras.saveToJson());
        json.put("scheduledAt", mScheduledAt);
        json.put("started", mStarted);
        return json.toString();
    }

    /**
     * Builds the request directly instead of through build, so the stored id is kept, no new id is
     * drawn and the window is not checked again. A missing key makes a get call throw
     * JSONException; an unknown networkType name makes valueOf throw IllegalArgumentException
     * instead.
     */
    static WDJobRequest fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        Builder builder = new Builder(json.getString("jobName"), json.getString("tag"));
        builder.mStartMs = json.getLong("startMs");
        builder.mEndMs = json.getLong("endMs");
        builder.mIntervalMs = json.getLong("intervalMs");
        builder.mFlexMs = json.getLong("flexMs");
        builder.mExact = json.getBoolean("exact");
        builder.mRequiresEndMsInvalid = json.getBoolean("requiresEndMsInvalid");
        builder.mNetworkType = NetworkType.valueOf(json.getString("networkType"));
        builder.mRequiresCharging = json.getBoolean("requiresCharging");
        builder.mRequiresDeviceIdle = json.getBoolean("requiresDeviceIdle");
        builder.mPersisted = json.getBoolean("persisted");
        builder.mUpdateCurrent = json.getBoolean("updateCurrent");
        builder.mFailureCount = json.getInt("failureCount");
        builder.mExtras = WDPersistableBundleCompat.fromJson(json.getString("extras"));
        WDJobRequest request = new WDJobRequest(builder, json.getInt("id"));
        // Restored after construction, because neither field passes through the builder.
        request.mScheduledAt = json.getLong("scheduledAt");
        request.mStarted = json.getBoolean("started");
        return request;
    }

    @Override
    public boolean equals(Object o) {
        // Two requests with the same id are equal even when tag, window or extras differ, as with
        // a request and its cloneBuilder copy.
        return o instanceof WDJobRequest && ((WDJobRequest) o).mJobId == mJobId;
    }

    @Override
    public int hashCode() {
        return mJobId;
    }

    @Override
    public String toString() {
        return "request{id=" + mJobId + ", tag=" + mTag + ", job=" + mJobName + ", failures=" + mFailureCount + "}";
    }

    public static final class Builder {
        private int mJobId;
        private final String mJobName;
        private final String mTag;
        private long mStartMs;
        private long mEndMs;
        private long mIntervalMs;
        private long mFlexMs;
        private boolean mExact;
        private boolean mRequiresEndMsInvalid;
        /**
         * Defaults to ANY, so toJson's name() call always has a value, even for a builder that
         * never sets a network type.
         */
        private NetworkType mNetworkType = NetworkType.ANY;
        private boolean mRequiresCharging;
        private boolean mRequiresDeviceIdle;
        private boolean mPersisted;
        private boolean mUpdateCurrent;
        private int mFailureCount;
        private WDPersistableBundleCompat mExtras;

        /** jobName goes to the {@link JobCreator}; tag is what the request is found and cancelled by. */
        public Builder(String jobName, String tag) {
            // The copy constructor runs this check too, so a copy of a built request always passes
            // it.
            if (tag == null || tag.length() == 0 || jobName == null || jobName.length() == 0) {
                throw new IllegalArgumentException("job name and tag must not be empty");
            }
            mJobName = jobName;
            mTag = tag;
        }

        private Builder(WDJobRequest request, boolean newJob) {
            this(request.mJobName, request.mTag);
            // 0 makes build draw a fresh id.
            mJobId = newJob ? 0 : request.mJobId;
            mStartMs = request.mStartMs;
            mEndMs = request.mEndMs;
            mIntervalMs = request.mIntervalMs;
            mFlexMs = request.mFlexMs;
            mExact = request.mExact;
            mRequiresEndMsInvalid = request.mRequiresEndMsInvalid;
            mNetworkType = request.mNetworkType;
            mRequiresCharging = request.mRequiresCharging;
            mRequiresDeviceIdle = request.mRequiresDeviceIdle;
            mPersisted = request.mPersisted;
            mUpdateCurrent = request.mUpdateCurrent;
            mFailureCount = request.mFailureCount;
            mExtras = request.mExtras;
        }

        /** Runs once, between startMs and endMs from now. */
        public Builder setExecutionWindow(long startMs, long endMs) {
            mStartMs = startMs;
            mEndMs = endMs;
            return this;
        }

        /** Runs once, exactly exactMs from now. */
        public Builder setExact(long exactMs) {
            mExact = true;
            mStartMs = exactMs;
            mEndMs = exactMs;
            return this;
        }

        /** Runs first triggerMs from now, then every intervalMs. */
        public Builder setPeriodic(long triggerMs, long intervalMs) {
            // Marks the request exact, so the proxy uses setExact for the first run and for every
            // later period.
            mExact = true;
            mStartMs = triggerMs;
            mEndMs = triggerMs;
            mIntervalMs = intervalMs;
            return this;
        }

        /** Runs once in the last flexMs of every intervalMs. */
        public Builder setFlexPeriodic(long intervalMs, long flexMs) {
            mIntervalMs = intervalMs;
            // Flex is capped at the interval. Interval 60000 and flex 90000 give flex 60000 and a
            // window of 0..60000; flex 15000 gives 45000..60000. A flex of 0 leaves isFlexPeriodic
            // false, so the request counts as plain periodic.
            mFlexMs = Math.min(flexMs, intervalMs);
            mStartMs = intervalMs - mFlexMs;
            mEndMs = intervalMs;
            return this;
        }

        public Builder setRequiresEndMsInvalid(boolean requiresEndMsInvalid) {
            mRequiresEndMsInvalid = requiresEndMsInvalid;
            return this;
        }

        public Builder setRequireNetwork(boolean requireNetwork) {
            mNetworkType = requireNetwork ? NetworkType.CONNECTED : NetworkType.ANY;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            mRequiresCharging = requiresCharging;
            return this;
        }

        public Builder setRequiresDeviceIdle(boolean requiresDeviceIdle) {
            mRequiresDeviceIdle = requiresDeviceIdle;
            return this;
        }

        public Builder setExtras(WDPersistableBundleCompat extras) {
            mExtras = extras;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            mPersisted = persisted;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            mUpdateCurrent = updateCurrent;
            return this;
        }

        /** Takes a new id from the job storage unless the request copies one. */
        public WDJobRequest build() {
            // Example: 5000..3000 throws; 0..0 passes and means run at once.
            if (mStartMs < 0 || mEndMs < mStartMs) {
                throw new IllegalArgumentException("bad window " + mStartMs + ".." + mEndMs);
            }
            // Only a positive builder id is kept; a builder from the public constructor has id 0
            // and gets the storage's next id.
            int jobId = mJobId > 0 ? mJobId : WDJobManager.getInstance().getJobStorage().nextJobId();
            return new WDJobRequest(this, jobId);
        }
    }
}
