package com.fenvolin.android.lib.wdjobmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver of the job alarms: runs the request off the main thread and keeps the broadcast open until done.
 */
public class WDJobAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The id is -1 when the intent carries no job id.
        final int jobId = intent.getIntExtra(WDJobProxy.EXTRA_JOB_ID, -1);
        final WDJobProxy proxy = WDJobManager.getInstance(context).getJobProxy(null);
        // goAsync keeps the broadcast alive past onReceive. The finally below calls finish once,
        // even when execute throws.
        final PendingResult pendingResult = goAsync();
        Threading.JobThreadFactory.INSTANCE.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    proxy.execute(jobId);
                } finally {
                    if (pendingResult != null) {
                        pendingResult.finish();
                    }
                }
            }
        }).start();
    }
}
