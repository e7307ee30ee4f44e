package com.qualator.framework.init;

import java.util.List;

/**
 * Stand-in for the plug-in framework's IPluginInit (the host, outside code): a bundle application that the
 * host initialises; the host calls onCreateWhenInit() after onCreate() and then runs getInitTaskList().
 */
public interface IPluginInit {
    void onCreateWhenInit();

    List<InitTask> getInitTaskList();
}
