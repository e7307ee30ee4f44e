/*
 * Init task that waits for the network bundle and runs at the active runtime stage, where it only
 * writes a debug log.
 */
package com.fenvolin.weishop.base.init;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.qualator.framework.annotation.TaskDependence;
import com.qualator.framework.init.InitTask;

@TaskDependence(bundles = "com.fenvolin.weishop.network")
public class AppActiveTask extends InitTask {

    private Logger logger = LoggerFactory.getLogger("AppActiveTask");

    protected int taskRuntime() {
        return TaskRuntime.active.getValue();
    }

    protected void execute(TaskRuntime pRuntime){
        logger.d("has excute!");
    }

}
