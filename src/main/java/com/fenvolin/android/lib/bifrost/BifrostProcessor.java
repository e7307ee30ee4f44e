package com.fenvolin.android.lib.bifrost;

import android.content.Context;

/**
 * 处理某些模块远程指令的处理器，通过 {@link Bifrost#registerProcessor(BifrostProcessor)} 注册。
 */
public interface BifrostProcessor {
    /** 是否处理该模块的指令 */
    boolean canProcess(String module);

    /** 处理一条发给该模块的指令 */
    void process(Context context, String module, String message);
}
