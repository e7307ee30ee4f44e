/*
 * Reports how one heartbeat attempt ended: success with elapsed milliseconds, failure, or no
 * network.
 */
package com.qualator.lib.light.network.heartbeat;

interface HeartBeatCallback {
    /**
     * 心跳请求发送成功
     */
    void onSuccess(long costTime);

    /**
     * 心跳请求发送失败
     */
    void onFail();

    /**
     * 网络不可用
     */
    void networkUnavailable();
}
