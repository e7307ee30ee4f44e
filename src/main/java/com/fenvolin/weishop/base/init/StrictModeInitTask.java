package com.fenvolin.weishop.base.init;

import android.os.StrictMode;

import com.fenvolin.weishop.build.WDBuild;
import com.qualator.framework.init.InitTask;

/**
 * Turns StrictMode on in the test and sandbox builds, logging each violation; the online build, and a
 * build that names no environment, keep Android's default.
 */
public class StrictModeInitTask extends InitTask {

    @Override
    protected void execute(TaskRuntime taskRuntime) {
        String env = WDBuild.getEnv();
        // The constant comes first, so a null env matches neither name and StrictMode stays off.
        if (WDBuild.WD_TEST_ENV.equals(env) || WDBuild.WD_SANDBOX_ENV.equals(env)) {
            // penaltyLog only: violations are written to the log and never crash the app.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
    }
}
