/*
 * Starts the IM Light client. It initializes LightHelper with the application context, then
 * switches it to sandbox, test (setDebug) or online mode based on the build environment. It also
 * attaches a connection listener whose callbacks only write log lines. The task depends on the
 * network bundle and runs at both the application and the active runtimes.
 */
package com.fenvolin.weishop.base.init;

import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.build.WDBuild;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.TaskDependence;
import com.qualator.framework.init.InitTask;
import com.qualator.lib.light.ILightConnectListener;
import com.qualator.lib.light.LightHelper;

/**
 * 初始化IM Light服务
 */
@TaskDependence(bundles = {"com.fenvolin.weishop.network"})
public class IMLightTask  extends InitTask {
    private static Logger logger = LoggerFactory.getLogger("IMLightTask");

    @Override
    protected int taskRuntime() {
        // The bitwise OR of the two runtime flags requests both, and execute ignores which one
        // triggered it.
        return TaskRuntime.application.getValue() | TaskRuntime.active.getValue();
    }

    @Override
    protected void execute(TaskRuntime taskRuntime) {
        initIMLight();
    }

    /**
     * 初始化Light
     */
    private void initIMLight(){
        logger.d("*******************IMLight init");
        LightHelper.getInstance().init(Framework.appContext());
        String env = WDBuild.getEnv();
        // An empty or null environment calls none of the mode setters.
        if(!TextUtils.isEmpty(env)){
            if(WDBuild.WD_SANDBOX_ENV.equals(env)){
                LightHelper.getInstance().setSandbox();
            } else if(WDBuild.WD_TEST_ENV.equals(env)){
                LightHelper.getInstance().setDebug();
            } else {
                // Any non-empty value other than the sandbox and test constants selects online
                // mode.
                LightHelper.getInstance().setOnline();
            }
        }
        // Each execute run adds one more listener of this kind.
        LightHelper.getInstance().addConnectListener(new ILightConnectListener() {

            @Override
            public void startConnect() {
                logger.d("imLight connect startConnect");
            }

            @Override
            public void connectSuccess() {
                logger.d("imLight connect success");
            }

            @Override
            public void connectClosed() {
                logger.d("imLight connect closed");
            }

            @Override
            public void connectErrorWithRecont() {
                logger.d("imLight connect connectErrorWithRecont");
            }

            @Override
            public void connectFail() {
                logger.d("imLight connect connectFail");
            }
        });

    }
}
