/*
 * A process-wide singleton for the process that talks to the socket. It sends outgoing messages
 * through ConnectionManager and forwards received messages and acks to the other process over IPC.
 * Cached-mode messages stay in a map until they are acked and are resent on each successful
 * connection. NO_CACHE messages get a timeout task and are failed all at once on connection
 * errors. The timeout task and incoming acks meet through ThreadBlocker keys built from the packet
 * number.
 */
package com.qualator.lib.light.msghandler;

import android.content.Context;

import com.qualator.lib.light.LightConstants;
import com.qualator.lib.light.ipc.LightProcessCommunicator;
import com.qualator.lib.light.message.AckMessage;
import com.qualator.lib.light.message.BindMessage;
import com.qualator.lib.light.message.CommandMessage;
import com.qualator.lib.light.message.CommonMessage;
import com.qualator.lib.light.message.LightMessage;
import com.qualator.lib.light.network.ConnectionManager;
import com.qualator.lib.light.utils.AppUtils;
import com.qualator.lib.light.utils.LightUtils;
import com.qualator.lib.light.utils.ThreadBlocker;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LightProcessMessageHandler extends AbsMessageHandler {

    private static LightProcessMessageHandler mInstance = null;
    private Context mContext;

    private static Object mLock = new Object();
    //需要缓存的
    private Map<Integer, CommonMessage> mCachedMessageMap;

    private LightProcessMessageHandler(Context context) {
        mCachedMessageMap = new ConcurrentHashMap<Integer, CommonMessage>();
        this.mContext = context;
    }


    /**
     * Lazy double-checked creation; the context from the first call is kept and later contexts are
     * ignored.
     */
    public static LightProcessMessageHandler getInstance(Context context) {
        if (null == mInstance) {
            synchronized (mLock) {
                if (null == mInstance) {
                    mInstance = new LightProcessMessageHandler(context);
                }
            }
        }
        return mInstance;
    }

    //处理失败的接口的消息
    public void onConnectError() {
        // Each pending NO_CACHE message gets a failure ack through receiveCommonDataAck. That call
        // also wakes its timeout waiter and forwards the ack over IPC.
        Map<Integer, CommonMessage> ackMap = getWaitAckMessageMap();
        if (!ackMap.isEmpty()) {//有消息需要处理

            Iterator<Integer> itr = ackMap.keySet().iterator();
            while (itr.hasNext()) {
                int packetNum = itr.next();
                AckMessage ack = new AckMessage(packetNum, LightConstants.ACK_FAIL_CONNECT_ERROR_CODE);
                receiveCommonDataAck(ack);
            }
            // The map is cleared only after the loop, because the acks above must still find their
            // entries in order to be forwarded.
            ackMap.clear();
        }
    }

    public void onConnectSuccess() {
        if (!mCachedMessageMap.isEmpty()) {
            Iterator<CommonMessage> iterator = mCachedMessageMap.values().iterator();
            while (iterator.hasNext()) {
                CommonMessage message = iterator.next();
                // Cached messages are resent but stay in the map. Each later successful connection
                // sends them again until an ack removes them.
                ConnectionManager.getInstance(mContext).sendCommonData(message);

            }
        }
    }


    @Override
    protected void sendCommonData(CommonMessage message) {
        // Any caching mode is stored before sending, so a message lost before its ack can be sent
        // again by onConnectSuccess.
        if (message.getSendMode() != CommonMessage.MessageSendMode.NO_CACHE) {
            mCachedMessageMap.put(message.getPacketNum(), message);
        }

        // The monitor task blocks on this packet's key until an ack wakes it or the message
        // timeout runs out.
        if (message.getSendMode() == CommonMessage.MessageSendMode.NO_CACHE) {
            //不缓存的消息需要超时检测
            AppUtils.asynExecute(new MessageTimeoutMoniterThread(mContext, message));
        }

        //直接发送到socket
        ConnectionManager.getInstance(mContext).sendCommonData(message);
    }


    @Override
    protected void sendBizBind(BindMessage message) {
        ConnectionManager.getInstance(mContext).sendBizBind(message);
    }

    @Override
    protected void sendBizUnBind(CommandMessage message) {
        // The message itself is not passed on; ConnectionManager sends the unbind without it.
        ConnectionManager.getInstance(mContext).sendBizUnBind();
    }

    @Override
    protected void receiveCommonData(CommonMessage message) {
        //直接通过IPC 发给主进程
        ipcSendData(message);
    }

    @Override
    protected void receiveCommonDataAck(AckMessage ack) {
        int packetNumber = ack.getSendPacketNum();
        if (mCachedMessageMap.containsKey(packetNumber)) {
            mCachedMessageMap.remove(packetNumber);

        }
        // Only NO_CACHE messages are in the wait map, so only their acks wake a monitor and are
        // forwarded to the other process. Acks for cached messages end here.
        if (getWaitAckMessageMap().containsKey(packetNumber)) {
            // Wakes the monitor waiting on this packet's key, with the ack as the value.
            ThreadBlocker.setUnblock(LightUtils.createBlockKey(packetNumber), ack);
            ipcSendData(ack);
        }

    }

    @Override
    protected void receiveBindAck(AckMessage ack) {
        ipcSendData(ack);
    }

    @Override
    protected void receiveUnBindAck(AckMessage ack) {
        ipcSendData(ack);
    }

    private void ipcSendData(LightMessage message) {
        loger.d("light process ipc send message:" + message.toString());
        // Every message goes over the same IPC command whatever its type; the receiving side tells
        // them apart by message type.
        LightProcessCommunicator.getInstance(mContext).sendData(LightConstants.IPCCommand.SEND_COMMON_DATA, message);
    }
}
