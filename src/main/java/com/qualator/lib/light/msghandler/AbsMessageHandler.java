/*
 * Routes outgoing and incoming messages by type to abstract send and receive hooks, and tracks
 * sent common messages that still await an ack. onSendMessage records a NO_CACHE message in the
 * wait-ack map before its send hook runs. onReceiveMessage passes a common ack to its hook first
 * and only then drops the entry, so the hook can still look the message up. Subclasses read the
 * map through getWaitAckMessageMap.
 */
package com.qualator.lib.light.msghandler;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.message.AckMessage;
import com.qualator.lib.light.message.BindMessage;
import com.qualator.lib.light.message.CommandMessage;
import com.qualator.lib.light.message.CommonMessage;
import com.qualator.lib.light.message.LightMessage;
import com.qualator.lib.light.utils.LightUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbsMessageHandler {

    protected Logger loger = LightUtils.getDefaultLogger();

    //key:packetNumber ; value:messageData
    private Map<Integer, CommonMessage> mWaitAckMessageMap = new ConcurrentHashMap<Integer, CommonMessage>();


    /**
     * 发送消息
     */
    public void onSendMessage(LightMessage message) {
        loger.d("onSendMessage" + message.toString());
        // Types without a case here, such as the ack types, are ignored.
        switch (message.getMessageType()) {
            case TYPE_COMMON:
                CommonMessage commonMessage = (CommonMessage) message;
                // The entry is added before sending, so an ack that comes back quickly still finds
                // it.
                addWaitAckMessage(commonMessage);
                sendCommonData(commonMessage);
                break;
            case TYPE_BIND:
                sendBizBind((BindMessage) message);
                break;
            case TYPE_UNBIND:
                sendBizUnBind((CommandMessage) message);
                break;
        }
    }

    public void onReceiveMessage(LightMessage message) {
        loger.d("onReceiveMessage:" + message.toString());

        // Request types have no case here, so they pass through with no effect.
        switch (message.getMessageType()) {
            case TYPE_COMMON:
                receiveCommonData((CommonMessage) message);
                break;
            case TYPE_COMMON_ACK:
                AckMessage ack = (AckMessage) message;
                receiveCommonDataAck(ack);
                // Removed after the hook, so receiveCommonDataAck can still see the pending
                // message.
                removeWaitAckMessage(ack);
                break;
            case TYPE_BIND_ACK:
                receiveBindAck((AckMessage) message);
                break;
            case TYPE_UNBIND_ACK:
                receiveUnBindAck((AckMessage) message);
                break;

        }
    }

    /**
     * 发送业务数据
     */
    protected abstract void sendCommonData(CommonMessage message);

    /**
     * 绑定
     */
    protected abstract void sendBizBind(BindMessage message);

    /**
     * 解绑
     */
    protected abstract void sendBizUnBind(CommandMessage message);


    /**
     * 接收业务数据
     */
    protected abstract void receiveCommonData(CommonMessage message);

    /**
     * 业务数据确认
     */
    protected abstract void receiveCommonDataAck(AckMessage ack);

    /**
     * 绑定反馈
     */
    protected abstract void receiveBindAck(AckMessage ack);

    /**
     * 解绑反馈
     */
    protected abstract void receiveUnBindAck(AckMessage ack);

    /**
     * 添加处理的消息
     */
    private void addWaitAckMessage(CommonMessage message) {
        // Only NO_CACHE messages are tracked; the other modes rely on the subclass's own store.
        if (message.getSendMode() == CommonMessage.MessageSendMode.NO_CACHE) {
            if (mWaitAckMessageMap.containsKey(message.getPacketNum())) {
                mWaitAckMessageMap.remove(message.getPacketNum());
            }
            // Keyed by packet number; a second message with the same number replaces the first.
            mWaitAckMessageMap.put(message.getPacketNum(), message);
        }
    }

    /**
     * 移除确认消息
     */
    private void removeWaitAckMessage(AckMessage message) {
        // An ack for an unknown or already removed number does nothing.
        if (mWaitAckMessageMap.containsKey(message.getSendPacketNum())) {
            mWaitAckMessageMap.remove(message.getSendPacketNum());
        }
    }

    /**
     * 获取未被确认消息列表
     */
    protected Map<Integer, CommonMessage> getWaitAckMessageMap() {
        // Returns the live map, so changes a subclass makes, such as clear, affect tracking
        // directly.
        return mWaitAckMessageMap;
    }


}
