package com.fenvolin.android.lib.wdjobmanager;

/**
 * 业务模块注册到任务管理器的任务创建者（见 {@link WDJobManager#addJobCreator(JobCreator)}）。
 */
public interface ErrorReporter extends JobCreator {
}
