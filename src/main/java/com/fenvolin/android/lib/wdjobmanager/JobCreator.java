package com.fenvolin.android.lib.wdjobmanager;

/**
 * 按任务名创建任务；每次调用都须返回新的实例，不认识的任务名返回 null。
 */
public interface JobCreator {
    WDJob create(String tag);
}
