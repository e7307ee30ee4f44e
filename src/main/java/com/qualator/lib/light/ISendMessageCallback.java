package com.qualator.lib.light;

import java.io.Serializable;

/**
 *
 * <p>Title:ISendMessageCallback.java</p>
 */
public interface ISendMessageCallback extends Serializable {

    /**
     * 消息发送成功
     */
    void messageSendSuccess();

    /**
     * 发送消息数据过大
     */
    void sendDataTooLarge();

    /**
     * 消息发送失败
     */
    void messageSendFail();
}
