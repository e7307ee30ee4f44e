/*
 * Builds the ordered list of startup tasks the framework runs: FastJson setup first, then the
 * framework, shortcut and popup groups, and the activation report last. Each call returns a fresh
 * list of new task instances.
 */
package com.fenvolin.weishop.base.init;

import com.qualator.framework.init.InitTask;

import java.util.ArrayList;
import java.util.List;

public final class InitTaskList {

    public static List<InitTask> getInitTasks() {
        List<InitTask> initTasks = new ArrayList<>();
        // 首先初始化FastJson
        initTasks.add(new FastJsonInitTask());

        // Groups are appended in the order written, so moving one changes when its tasks run
        // relative to the others.
        initTasks.addAll(getFrameworkTasks());
        initTasks.addAll(getShortcutTasks());
        initTasks.addAll(getPopupTasks());

        // 最后上报激活
        initTasks.add(new AppActiveTask());

        return initTasks;
    }

    /**
     * Strict mode and the config center come first in this group, and the bundle and patch update
     * tasks close it.
     */
    private static List<InitTask> getFrameworkTasks() {
        List<InitTask> initTasks = new ArrayList<>();
        initTasks.add(new StrictModeInitTask());
        initTasks.add(new ConfigCenterInitTask());
        initTasks.add(new IMLightTask());
        initTasks.add(new BifrostRegisterTask());
        initTasks.add(new SplashInitTask());
        // 模块修复补丁
        initTasks.add(new BundleUpdateInitTask());
        initTasks.add(new PatchUpdateInitTask());

        return initTasks;
    }

    private static List<InitTask> getShortcutTasks() {
        List<InitTask> initTasks = new ArrayList<>();
        initTasks.add(new AddShortcutInitTask());
        initTasks.add(new FileClearTask());

        return initTasks;
    }

    private static List<InitTask> getPopupTasks() {
        List<InitTask> initTasks = new ArrayList<>();
        initTasks.add(new CommonPopupInfoTask());
        initTasks.add(new PageCheckPermissionTask());

        return initTasks;
    }
}
