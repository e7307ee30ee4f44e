package com.fenvolin.android.lib.wdjobmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvolin.android.lib.wdjobmanager.utils.LogRecorder;

import org.json.JSONException;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Persists job requests in the SharedPreferences file wd_job_storage, one JSON entry per request (key
 * job_<id>), plus the next job id. A new {@link WDJobManager} reads the same file, so requests survive a restart.
 */
public final class JobStorage {
    static final String PREF_NAME = "wd_job_storage";
    private static final String KEY_NEXT_ID = "next_job_id";
    private static final String KEY_JOB_PREFIX = "job_";

    private final SharedPreferences mPrefs;

    JobStorage(Context context) {
        mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Ids start at 1 and are committed before being returned, so a restart does not hand the same
     * id out again.
     */
    synchronized int nextJobId() {
        int id = mPrefs.getInt(KEY_NEXT_ID, 1);
        // commit() writes synchronously, unlike apply().
        mPrefs.edit().putInt(KEY_NEXT_ID, id + 1).commit();
        return id;
    }

    synchronized void put(WDJobRequest request) {
        try {
            // A request that cannot be turned into JSON is logged and not stored.
            mPrefs.edit().putString(KEY_JOB_PREFIX + request.getJobId(), request.toJson()).commit();
        } catch (JSONException e) {
            LogRecorder.record("JobStorage could not store " + request + ": " + e);
        }
    }

    synchronized WDJobRequest get(int jobId) {
        return read(mPrefs.getString(KEY_JOB_PREFIX + jobId, null));
    }

    synchronized void remove(int jobId) {
        mPrefs.edit().remove(KEY_JOB_PREFIX + jobId).commit();
    }

    /** The stored requests with the tag (all when tag is null), oldest id first; started ones only if asked. */
    public synchronized Set<WDJobRequest> getAllJobRequests(String tag, boolean includeStarted) {
        // A TreeMap sorts by numeric id, so job_10 follows job_9 rather than coming in string
        // order.
        Map<Integer, WDJobRequest> byId = new TreeMap<>();
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            if (!entry.getKey().startsWith(KEY_JOB_PREFIX)) {
                continue;
            }
            // Entries that do not parse are left out of the result.
            WDJobRequest request = read((String) entry.getValue());
            if (request != null && (tag == null || tag.equals(request.getTag())) && (includeStarted || !request.isStarted())) {
                byId.put(request.getJobId(), request);
            }
        }
        return new LinkedHashSet<>(byId.values());
    }

    private static WDJobRequest read(String json) {
        if (json == null) {
            return null;
        }
        try {
            return WDJobRequest.fromJson(json);
        } catch (JSONException e) {
            LogRecorder.record("JobStorage dropped an unreadable request: " + e);
            return null;
        }
    }
}
