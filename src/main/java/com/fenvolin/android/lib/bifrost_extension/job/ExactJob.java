/*
 * Runs a scheduled exact job. It reads the push payload that LocalNotificationHandler stored under
 * extras key "params" and hands it, with the job's context, to the service's sendLocalPush. The
 * job returns SUCCESS only when a service is registered.
 */
package com.fenvolin.android.lib.bifrost_extension.job;

import com.fenvolin.android.lib.bifrost_extension.BifrostExtension;
import com.fenvolin.android.lib.bifrost_extension.trace.BifrostTrace;
import com.fenvolin.android.lib.wdjobmanager.WDJob;

/**
 * 精准任务
 */

public class ExactJob extends WDJob {
    @Override
    protected Result onRunJob(Params params) {
        BifrostExtension.logger.d("精准任务开始执行");
        // LocalNotificationHandler.appContext holds the context from the last handled notification
        // message.
        BifrostTrace.record(LocalNotificationHandler.appContext,"精准任务开始执行");
        if (BifrostExtension.mIUnitBftService != null) {
            // A missing "params" extra yields "", which is still sent.
            BifrostExtension.logger.d("PushData："+params.getExtras().getString("params",""));
            BifrostExtension.mIUnitBftService.sendLocalPush(getContext(),params.getExtras().getString("params",""));
            BifrostTrace.record(LocalNotificationHandler.appContext,"精准周期任务执行成功");
            return Result.SUCCESS;
        }else {
            BifrostTrace.record(LocalNotificationHandler.appContext,"精准周期任务执行失败");
            return Result.FAILURE;
        }
    }
}
