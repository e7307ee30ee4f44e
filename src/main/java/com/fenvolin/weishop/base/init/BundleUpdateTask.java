/*
 * Declares an init task ordered after the config-center task, asking to run in the main process
 * only, eligible at application start and on becoming active, with a twelve-hour minimum interval.
 */
package com.fenvolin.weishop.base.init;

import com.qualator.framework.annotation.TaskDependence;
import com.qualator.framework.init.InitTask;

@TaskDependence(tasks = "com.fenvolin.weishop.base.init.ConfigCenterInitTask") //配置中心拉取配置信息
public class BundleUpdateTask extends InitTask {

    @Override
    protected boolean runInMainProcessOnly() {
        return true;
    }

    @Override
    protected int taskRuntime() {
        return TaskRuntime.application.getValue() | TaskRuntime.active.getValue();
    }

    @Override
    protected boolean forceExecute(TaskRuntime taskRuntime) {
        return (TaskRuntime.active == taskRuntime);
    }

    @Override
    protected long getMinInterval() {
        // 3600 × 12 × 1000 = 43,200,000 ms, which is twelve hours; the product fits in int before
        // widening to long.
        return 3600 * 12 * 1000;
    }

    @Override
    protected void execute(TaskRuntime taskRuntime) {

    }
}
