/*
 * Builds the list of startup tasks for the framework's init runner, in a fixed order: a FastJson
 * setup task, then the framework, system and popup groups from the three private helpers, then an
 * app-active task. Each call creates new lists, so a caller may change the returned list without
 * affecting later calls.
 */
package com.fenvolin.weishop.base.init;

import com.qualator.framework.init.InitTask;

import java.util.ArrayList;
import java.util.List;

public final class InitTaskProvider {

    public static List<InitTask> getAllInitTasks() {
        List<InitTask> initTaskList = new ArrayList<InitTask>();
        // FastJsonInitTask goes in at index 0, ahead of every group.
        initTaskList.add(new FastJsonInitTask());
        // The groups are appended in this order (framework, system, popup), so their tasks keep
        // that relative order in the result.
        initTaskList.addAll(InitTaskProvider.getFrameworkInitTasks());
        initTaskList.addAll(InitTaskProvider.getSystemInitTasks());
        initTaskList.addAll(getPopupInitTasks());
        // AppActiveTask is added after all groups, so it is always the final entry.
        initTaskList.add(new AppActiveTask());
        return initTaskList;
    }

    private static List<InitTask> getFrameworkInitTasks() {
        List<InitTask> initTaskList = new ArrayList<InitTask>();
        initTaskList.add(new StrictModeInitTask());
        initTaskList.add(new ConfigCenterInitTask());
        initTaskList.add(new IMLightTask());
        initTaskList.add(new BundleUpdateInitTask());
        return initTaskList;
    }

    private static List<InitTask> getSystemInitTasks() {
        List<InitTask> initTaskList = new ArrayList<InitTask>();
        initTaskList.add(new AddShortcutInitTask());
        initTaskList.add(new FileClearTask());
        return initTaskList;
    }

    private static List<InitTask> getPopupInitTasks() {
        List<InitTask> initTaskList = new ArrayList<InitTask>();
        initTaskList.add(new CommonPopupInfoTask());
        initTaskList.add(new PageCheckPermissionTask());
        return initTaskList;
    }
}
