package com.qualator.lib.light;

/**
 * <p>
 * Title:ILightConnectListener.java
 *
 * @description 连接监听器
 */
public abstract interface ILightConnectListener {

    /**
     * 开始连接
     */
    void startConnect();

    /**
     * 连接成功
     */
    void connectSuccess();

    /**
     * 连接关闭
     */
    void connectClosed();

    /**
     * 连接失败，准备自动重连
     */
    void connectErrorWithRecont();

    /**
     * 连接失败不自动重连
     */
    void connectFail();
}
