/*
 * A process-wide singleton for the app's main process. It hands every outgoing message to the IPC
 * communicator and turns the acks that come back into calls on each message's callback. Common
 * messages are matched to their ack by packet number in the inherited wait-ack map. For bind and
 * unbind, only the latest request is kept in a field, which is cleared once its ack arrives.
 * Incoming business data goes to LightHelper.
 */
package com.qualator.lib.light.msghandler;

import android.content.Context;

import com.qualator.lib.light.LightConstants;
import com.qualator.lib.light.LightHelper;
import com.qualator.lib.light.ipc.AbsCommunicator;
import com.qualator.lib.light.ipc.MainProcessCommunicator;
import com.qualator.lib.light.message.AckMessage;
import com.qualator.lib.light.message.BindMessage;
import com.qualator.lib.light.message.CommandMessage;
import com.qualator.lib.light.message.CommonMessage;

import java.util.Map;

public class MainProcessMessageHandler extends AbsMessageHandler {

    private static MainProcessMessageHandler mInstance = null;
    private AbsCommunicator mCommunicator;
    private Context mContext;
    private BindMessage mBindMessage;
    private CommandMessage mUnBindMessage;

    private static Object mLock = new Object();

    /**
     * The communicator is fetched once here and reused for every send.
     */
    private MainProcessMessageHandler(Context context) {
        this.mContext = context;
        this.mCommunicator = MainProcessCommunicator.getInstance(mContext);
    }


    /**
     * Same lazy singleton pattern; context arguments after the first call are ignored.
     */
    public static MainProcessMessageHandler getInstance(Context context) {
        if (null == mInstance) {
            synchronized (mLock) {
                if (null == mInstance) {
                    mInstance = new MainProcessMessageHandler(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    protected void sendCommonData(CommonMessage message) {
        // All three send hooks use the same IPC command; the other process routes by message type.
        this.mCommunicator.sendData(LightConstants.IPCCommand.SEND_COMMON_DATA, message);
    }


    @Override
    protected void sendBizBind(BindMessage message) {
        // Only one bind is tracked. A second bind sent before the first ack overwrites it, so only
        // the newer callback is reached.
        this.mBindMessage = message;
        this.mCommunicator.sendData(LightConstants.IPCCommand.SEND_COMMON_DATA, message);
    }

    @Override
    protected void sendBizUnBind(CommandMessage message) {
        this.mUnBindMessage = message;
        this.mCommunicator.sendData(LightConstants.IPCCommand.SEND_COMMON_DATA, message);
    }

    @Override
    protected void receiveCommonData(CommonMessage message) {
        LightHelper.getInstance().dataNotify(message);
    }

    @Override
    protected void receiveCommonDataAck(AckMessage ack) {
        int packetNumber = ack.getSendPacketNum();
        Map<Integer, CommonMessage> waitMessageMap = getWaitAckMessageMap();
        // The base class removes the entry only after this method returns, so the lookup still
        // succeeds. A missing entry, such as for a cached-mode message, means no callback runs.
        CommonMessage message = waitMessageMap.get(packetNumber);
        if (message != null && message.getLightMessageCallback() != null) {
            //发送成功
            if (ackCodeParse(ack)) {
                message.getLightMessageCallback().messageSendSuccess();
            } else {
                if(ack.getCode() == LightConstants.SEND_DATA_TOO_LARGE_CODE){
                    //发送的数据太大
                    message.getLightMessageCallback().sendDataTooLarge();
                }else{
                    message.getLightMessageCallback().messageSendFail();
                }
            }
        }
    }

    @Override
    protected void receiveBindAck(AckMessage ack) {
        if (mBindMessage != null && mBindMessage.getLightMessageCallback() != null) {
            if (ackCodeParse(ack)) {
                mBindMessage.getLightMessageCallback().messageSendSuccess();
            }else{
                mBindMessage.getLightMessageCallback().messageSendFail();
            }
        }
        // Cleared even when no callback was set, so a repeated ack does nothing.
        mBindMessage = null;
    }

    @Override
    protected void receiveUnBindAck(AckMessage ack) {
        if (mUnBindMessage != null && mUnBindMessage.getLightMessageCallback() != null){
            if(ackCodeParse(ack)){
                mUnBindMessage.getLightMessageCallback().messageSendSuccess();
            } else {
                mUnBindMessage.getLightMessageCallback().messageSendFail();
            }
        }
        // Cleared in every case, so a repeated unbind ack finds nothing to notify.
        mUnBindMessage = null;
    }

    private boolean ackCodeParse(AckMessage ack){
        // An exact match with the one success constant; timeout, connect-error and all other codes
        // count as failure.
        return ack.getCode() == LightConstants.ACK_SUCCESS_CODE;
    }


}
