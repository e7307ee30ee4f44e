package com.qualator.framework.init;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the plug-in framework's stand-in (the host, outside code): runs a bundle's init tasks as the host
 * does. At each moment it runs, in list order, the tasks whose taskRuntime() holds the moment's flag, skipping
 * main-process-only tasks outside the main process and tasks whose minimal interval since their last run in
 * this process has not passed, unless forceExecute() says so. A task that throws is logged and the others run.
 */
public final class InitTaskRunner {
    private static final String TAG = "InitTaskRunner";

    private final List<InitTask> mTasks = new ArrayList<>();
    private final Map<InitTask, Long> mLastRun = new IdentityHashMap<>();
    private final boolean mMainProcess;

    public InitTaskRunner(boolean mainProcess) {
        mMainProcess = mainProcess;
    }

    public synchronized void addTasks(List<InitTask> tasks) {
        if (tasks != null) {
            mTasks.addAll(tasks);
        }
    }

    /** Runs the tasks due at this moment; returns the class names of those that ran. */
    public synchronized List<String> run(InitTask.TaskRuntime runtime) {
        List<String> ran = new ArrayList<>();
        for (InitTask task : new ArrayList<>(mTasks)) {
            if ((task.taskRuntime() & runtime.getValue()) == 0) {
                continue;
            }
            if (task.runInMainProcessOnly() && !mMainProcess) {
                continue;
            }
            long now = SystemClock.elapsedRealtime();
            Long last = mLastRun.get(task);
            if (last != null && now - last < task.getMinInterval() && !task.forceExecute(runtime)) {
                continue;
            }
            mLastRun.put(task, now);
            try {
                task.execute(runtime);
                ran.add(task.getClass().getName());
                Log.i(TAG, runtime + ": " + task.getClass().getName());
            } catch (RuntimeException e) {
                Log.e(TAG, runtime + ": " + task.getClass().getName() + " failed", e);
            }
        }
        return ran;
    }
}
