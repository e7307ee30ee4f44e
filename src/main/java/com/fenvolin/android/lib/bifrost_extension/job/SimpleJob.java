/*
 * Job for the WDJob framework that follows the same steps as PeriodicJob, differing only in its
 * log text. It reads the "params" extra, which defaults to an empty string, and hands it to
 * BifrostExtension.mIUnitBftService.sendLocalPush. It returns SUCCESS when that static service is
 * set and FAILURE when it is null.
 */
package com.fenvolin.android.lib.bifrost_extension.job;

import com.fenvolin.android.lib.bifrost_extension.BifrostExtension;
import com.fenvolin.android.lib.bifrost_extension.trace.BifrostTrace;
import com.fenvolin.android.lib.wdjobmanager.WDJob;

public class SimpleJob extends WDJob {

    @Override
    protected Result onRunJob(Params params) {
        BifrostExtension.logger.d("简单任务开始执行");
        BifrostTrace.record(LocalNotificationHandler.appContext, "简单任务开始执行");
        if (BifrostExtension.mIUnitBftService != null) {
            BifrostExtension.logger.d("PushData：" + params.getExtras().getString("params", ""));
            BifrostExtension.mIUnitBftService.sendLocalPush(getContext(), params.getExtras().getString("params", ""));
            BifrostTrace.record(LocalNotificationHandler.appContext, "简单任务执行成功");
            return Result.SUCCESS;
        } else {
            BifrostTrace.record(LocalNotificationHandler.appContext, "简单任务执行失败");
            return Result.FAILURE;
        }
    }
}
