/*
 * Init task that, once the network bundle is available, runs
 * BundleUpdateHelper.checkAndUpgradeBundle at both the application and active stages. forceExecute
 * returns true only for the active stage, and the minimum interval is twelve hours.
 */
package com.fenvolin.weishop.base.init;

import com.qualator.framework.annotation.TaskDependence;
import com.qualator.framework.init.InitTask;

@TaskDependence(bundles = {"com.fenvolin.weishop.network"})
public class BundleUpdateInitTask extends InitTask {

    protected int taskRuntime() {
        return TaskRuntime.application.getValue() | TaskRuntime.active.getValue();
    }

    @Override
    protected boolean forceExecute(TaskRuntime runtime) {
        if (runtime == TaskRuntime.active) {
            return true;
        }
        return false;
    }

    protected void execute(TaskRuntime runtime) {
        BundleUpdateHelper.checkAndUpgradeBundle();
    }

    @Override
    protected long getMinInterval() {
        return 43200000L; //0.5 day
    }
}
