/*
 * Runs a file sync through WDFileSyncUtil after the network bundle's script-sync task, at
 * application start and on becoming active, with a twelve-hour minimum interval.
 */
package com.fenvolin.weishop.base.init;

import com.fenvolin.weishop.base.util.WDFileSyncUtil;
import com.qualator.framework.annotation.TaskDependence;
import com.qualator.framework.init.InitTask;

@TaskDependence(bundles = "com.fenvolin.weishop.network",
        tasks = "com.fenvolin.weishop.network.init.ScriptSyncInitTask") //脚本配置拉取下来
public class PatchUpdateInitTask extends InitTask {

    @Override
    protected int taskRuntime() {
        // Bitwise OR merges both runtime flags into one mask.
        return TaskRuntime.application.getValue() | TaskRuntime.active.getValue();
    }

    @Override
    protected boolean forceExecute(TaskRuntime taskRuntime) {
        // Only the active runtime forces execution; application start does not.
        return (TaskRuntime.active == taskRuntime);
    }

    @Override
    protected long getMinInterval() {
        return 3600 * 12 * 1000;
    }

    @Override
    protected void execute(TaskRuntime taskRuntime) {
        WDFileSyncUtil.fileSync();
    }

}
