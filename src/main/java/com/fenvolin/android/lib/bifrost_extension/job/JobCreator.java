/*
 * Maps a job tag string to a new job instance on each call. The tags match the first argument that
 * LocalNotificationHandler passes to each WDJobRequest.Builder.
 */
package com.fenvolin.android.lib.bifrost_extension.job;

import com.fenvolin.android.lib.wdjobmanager.WDJob;

/**
 * 按任务标识创建对应的任务
 */

public class JobCreator implements com.fenvolin.android.lib.wdjobmanager.JobCreator {

    @Override
    public WDJob create(String tag) {
        // Matching is case-sensitive, so "simple", or any unknown tag, falls through to null.
        switch (tag) {
            case "Simple": {
                return new SimpleJob();
            }
            case "exact": {
                return new ExactJob();
            }
            case "periodic": {
                return new PeriodicJob();
            }
            case "flexPeriodic": {
                return new FlexPeriodicJob();
            }
        }
        return null;
    }
}
