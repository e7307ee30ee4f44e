/*
 * Library-level plugin application: on init it sets the config-center environment from the build
 * environment, supplies the init task list, logs a statistics event each time the app comes to the
 * foreground, and checks for bundle upgrades when app config changes.
 */
package com.fenvolin.weishop.base.application;

import com.fenvolin.android.lib.wdutils.WDAppUtils;
import com.fenvolin.weishop.base.init.BundleUpdateHelper;
import com.fenvolin.weishop.base.init.InitTaskList;
import com.fenvolin.weishop.base.util.LogModule;
import com.fenvolin.weishop.base.util.SendStatisticsLog;
import com.fenvolin.weishop.build.WDBuild;
import com.fenvolin.weishop.configcenter.ConfigCenter;
import com.fenvolin.weishop.library.base.R;
import com.qualator.framework.Framework;
import com.qualator.framework.init.IPluginInit;
import com.qualator.framework.init.InitTask;

import java.util.List;

public class BaseLibraryApplication extends PluginApplication implements IPluginInit {

    public void onCreateWhenInit() {
        // Test maps to 1, sandbox to 2, and any other environment, including an unrecognised one,
        // to 3.
        if (WDBuild.WD_TEST_ENV.equals(WDBuild.getEnv())) {
            ConfigCenter.getInstance().setEnv(1);
        } else if (WDBuild.WD_SANDBOX_ENV.equals(WDBuild.getEnv())) {
            ConfigCenter.getInstance().setEnv(2);
        } else {
            ConfigCenter.getInstance().setEnv(3);
        }
    }

    public List<InitTask> getInitTaskList() {
        return InitTaskList.getInitTasks();
    }

    @Override
    protected void onSwitchForeground(boolean firstLaunch) {
        String switchEvent = getBundleContext().getString(R.string.flurry_990000);
        // The action label separates first launch from a return to the foreground; the last field
        // records whether notifications are enabled, as "1" or "0".
        String eventAction = firstLaunch ? "首次启动" : "唤醒";
        String isNoticeOpen = WDAppUtils.isNoticeSwicthOpen(Framework.appContext()) ? "1" : "0";
        SendStatisticsLog.sendUserLog(LogModule.LIBRARY_BASE, switchEvent, eventAction, isNoticeOpen);
    }

    @Override
    protected void onAppConfigChanged() {
        BundleUpdateHelper.checkAndUpgradeBundle();
    }

}
