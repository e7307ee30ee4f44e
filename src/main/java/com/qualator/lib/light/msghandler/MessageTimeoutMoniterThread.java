/*
 * A Runnable that waits for the ack of one NO_CACHE message and reports a timeout if none comes.
 * It blocks on a ThreadBlocker key made from the packet number, which receiveCommonDataAck in
 * LightProcessMessageHandler releases. A null result is taken as a timeout and turned into a
 * failure ack fed back through onReceiveMessage.
 */
package com.qualator.lib.light.msghandler;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.LightConstants;
import com.qualator.lib.light.message.AckMessage;
import com.qualator.lib.light.message.CommonMessage;
import com.qualator.lib.light.utils.LightUtils;
import com.qualator.lib.light.utils.ThreadBlocker;

public class MessageTimeoutMoniterThread implements Runnable {

    private CommonMessage message;
    private Context mContext;
    private Logger loger = LightUtils.getDefaultLogger();

    public MessageTimeoutMoniterThread(Context context, CommonMessage message) {
        this.message = message;
        this.mContext = context;
    }

    @Override
    public void run() {
        if (message == null) {
            return;
        }
        loger.d("message timeout moniter:" + message.toString());
        Object blocker = null;
        // A positive timeout bounds the wait; zero or a negative value uses the ThreadBlocker
        // overload with no timeout argument.
        long blockTimeout = message.getTimeout();
        try {
            if (blockTimeout > 0) {
                blocker = ThreadBlocker.setBlocker(LightUtils.createBlockKey(message.getPacketNum()), blockTimeout);
            } else {
                blocker = ThreadBlocker.setBlocker(LightUtils.createBlockKey(message.getPacketNum()));
            }
        } catch (Exception e) {
            // An exception leaves blocker null, so it is reported as a timeout too.
            loger.w("message timeout moniter error:" + e.toString());
        }

        if (blocker == null) {
            //等待确认超时
            if (message.getSendMode() == CommonMessage.MessageSendMode.NO_CACHE) {
                AckMessage ack = new AckMessage(message.getPacketNum(), LightConstants.ACK_FAIL_TIMEOUT_CODE);
                // Goes through onReceiveMessage, so the failure ack is forwarded to the main
                // process and the entry leaves the wait map.
                LightProcessMessageHandler.getInstance(mContext).onReceiveMessage(ack);
            }
        }

    }
}
