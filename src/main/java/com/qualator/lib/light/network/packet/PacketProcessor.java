/*
 * Handles decoded incoming packets away from the caller's thread. onReceiveData queues each packet
 * as a PacketProcess task on one daemon thread, so packets are handled one at a time in the order
 * they were queued. Each task switches on the header command, decodes the body with the matching
 * protocol ADAPTER and passes the result on: ThreadBlocker for connect and ping acknowledgements,
 * ConnectionManager for bind, unbind, message and message-ack results, and SmartHeartBeatManager
 * for re-ping and config packets. A single instance lives in a static field, and createInstance
 * must run before getInstance or onReceiveData is used.
 */
package com.qualator.lib.light.network.packet;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.message.AckMessage;
import com.qualator.lib.light.message.CommonMessage;
import com.qualator.lib.light.network.ConnectionManager;
import com.qualator.lib.light.network.heartbeat.SmartHeartBeatManager;
import com.qualator.lib.light.pbprotocol.BindAck;
import com.qualator.lib.light.pbprotocol.Conf;
import com.qualator.lib.light.pbprotocol.ConnectAck;
import com.qualator.lib.light.pbprotocol.Message;
import com.qualator.lib.light.pbprotocol.MessageAck;
import com.qualator.lib.light.pbprotocol.Msg;
import com.qualator.lib.light.pbprotocol.UnBindAck;
import com.qualator.lib.light.utils.LightUtils;
import com.qualator.lib.light.utils.ThreadBlocker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PacketProcessor {

    private Logger logger = LightUtils.getDefaultLogger();

    /**
     * The current instance: null before createInstance and again after clear.
     */
    private static PacketProcessor mPacketProcessor;

    private Context mContext;

    private ExecutorService mPacketProcessExecutor;

    private int mConnectCounterValue;

    private PacketProcessor(int connectCounterValue, Context context) {
        // A single worker thread keeps packet handling serialized. It is a daemon thread, so a
        // waiting worker does not keep the JVM from exiting.
        mPacketProcessExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ConnectionProcessor");
                thread.setDaemon(true);
                return thread;
            }
        });
        mConnectCounterValue = connectCounterValue;
        mContext = context;
    }

    /**
     * Shuts down any earlier instance's executor before replacing it. That executor still finishes
     * its queued packets but refuses new ones, so any leftover reference to the old instance stops
     * accepting packets.
     */
    public static PacketProcessor createInstance(int connectCounterValue, Context context) {
        if (null != mPacketProcessor) {
            PacketProcessor.clear();
        }
        mPacketProcessor = new PacketProcessor(connectCounterValue, context);
        return mPacketProcessor;
    }

    public static PacketProcessor getInstance() {
        return mPacketProcessor;
    }

    /**
     * shutdown does not interrupt a task that is running, and tasks already queued still run.
     * Until createInstance is called again, getInstance returns null.
     */
    public static void clear() {
        if (null != mPacketProcessor) {
            if (null != mPacketProcessor.mPacketProcessExecutor) {
                mPacketProcessor.mPacketProcessExecutor.shutdown();
            }
        }
        mPacketProcessor = null;
    }

    public void onReceiveData(Packet packet) {
        // Returns at once without waiting for the packet to be handled. After clear, the executor
        // rejects submissions with RejectedExecutionException.
        mPacketProcessExecutor.submit(new PacketProcess(packet));
    }

    /**
     * Returns the server's code, or -1 when decoding throws an IOException. -1 is then passed on
     * like any other code.
     */
    private int processConnectAckPacketCode(Packet packet) {
        int code = -1;
        try {
            ConnectAck connectAck = ConnectAck.ADAPTER.decode(packet.mContent);
            code = LightUtils.convertInteger(connectAck.code);
        } catch (IOException e) {
            logger.w("process connect_ack packet error", e);
        }

        return code;
    }

    /**
     * Uses the same -1 fallback, but catches every exception here, not only IOException.
     */
    private int processBindAckPacketCode(Packet packet) {
        int code = -1;
        try {
            BindAck bindAck = BindAck.ADAPTER.decode(packet.mContent);
            code = LightUtils.convertInteger(bindAck.code);
        } catch (Exception e) {
            logger.w("process bind_ack packet error", e);
        }

        return code;
    }

    private int processUnBindAckPacketCode(Packet packet) {
        int code = -1;
        try {
            UnBindAck unBindAck = UnBindAck.ADAPTER.decode(packet.mContent);
            code = LightUtils.convertInteger(unBindAck.code);
        } catch (Exception e) {
            logger.w("process unbind_ack packet error", e);
        }

        return code;
    }

    /**
     * Each Msg becomes a CommonMessage built from the envelope's packageId and toUid plus that
     * msg's own groupId and payload. The result is never null: a decode failure gives an empty
     * list, and a failure inside the loop keeps the messages built before it. Example: with three
     * msgs where the second has a null payload, toByteArray throws on it and the list holds only
     * the first.
     */
    private List<CommonMessage> processCommonPacket(Packet packet) {
        List<CommonMessage> messageList = new ArrayList<CommonMessage>();
        try {
            Message msgContent = Message.ADAPTER.decode(packet.mContent);

            int packageId = LightUtils.convertInteger(msgContent.packageId);
            String toUid = msgContent.toUid;
            String toCuid = msgContent.toCuid;

            List<Msg> msgList = msgContent.msgs;

            if (msgList != null && !msgList.isEmpty()) {
                for (Msg msg : msgList) {
                    int groupId = LightUtils.convertInteger(msg.groupId);
                    long time = LightUtils.convertLong(msg.msgTime);
                    long servMsgId = LightUtils.convertLong(msg.servMsgId);
                    byte[] content = msg.payload.toByteArray();

                    CommonMessage.ReceiveBuilder builder = new CommonMessage.ReceiveBuilder(packageId, toUid, groupId, content);
                    CommonMessage receivedMessage = builder.build();
                    messageList.add(receivedMessage);
                }
            }
        } catch (Exception e) {
            logger.w("process common packet error", e);
        }
        return messageList;
    }

    /**
     * Returns null when the body cannot be decoded, and that null goes to onReceiveCommonAck
     * unchanged.
     */
    private AckMessage processCommonAckPacket(Packet packet) {
        AckMessage message = null;
        try {
            MessageAck messageAck = MessageAck.ADAPTER.decode(packet.mContent);

            int code = LightUtils.convertInteger(messageAck.code);
            long serverMessageId = LightUtils.convertLong(messageAck.servMsgId);
            int packetId = LightUtils.convertInteger(messageAck.packetId);
            message = new AckMessage(packetId, code);
        } catch (Exception e) {
            logger.w("process common_ack packet error", e);
        }
        return message;
    }

    /**
     * Applies the server's minimum, maximum and step values to the heartbeat policy. If decoding
     * fails, the previous policy stays in place.
     */
    private void parseConfigPacket(Packet packet) {
        try {
            Conf conf = Conf.ADAPTER.decode(packet.mContent);

            int minTime = LightUtils.convertInteger(conf.min_alive_time);
            int maxTime = LightUtils.convertInteger(conf.max_alive_time);
            int step = LightUtils.convertInteger(conf.step);
            String ip = conf.ip;

            SmartHeartBeatManager.getInstance().setHeratBeatPolicy(minTime, maxTime, step);
        } catch (Exception e) {
            logger.w("process conf packet error", e);
        }
    }

    /**
     * Runs on the executor's single thread, so the handlers below receive packets in the order
     * onReceiveData queued them.
     */
    private class PacketProcess implements Runnable {

        private Packet mPacket;

        public PacketProcess(Packet packet) {
            mPacket = packet;
        }

        @Override
        public void run() {
            logger.d("receive packet : " + mPacket.mCmdType.toString());

            // Packets filled by decodeHeader never have a null mCmdType, because fromValue maps
            // unknown bytes to UNDEFINE.
            switch (mPacket.mCmdType) {
                case CONNECT_ACK:
                    int code = processConnectAckPacketCode(mPacket);
                    // Hands the code, which may be -1, to whatever waits on the
                    // "key_block_connect" key. PING_ACK below hands over the whole packet under
                    // "heartbeat" rather than a decoded code.
                    ThreadBlocker.setUnblock("key_block_connect", code);
                    break;
                case PING_ACK:
                    ThreadBlocker.setUnblock("heartbeat", mPacket);
                    break;
                case BIND_ACK:
                    int bindAckCode = processBindAckPacketCode(mPacket);
                    ConnectionManager.getInstance(mContext).onBizBindResult(bindAckCode);
                    break;
                case UNBIND_ACK:
                    int unbindAckCode = processUnBindAckPacketCode(mPacket);
                    ConnectionManager.getInstance(mContext).onBizUnbindResult(unbindAckCode);
                    break;
                case COMMON:
                    List<CommonMessage> msgList = processCommonPacket(mPacket);
                    ConnectionManager.getInstance(mContext).onReceiveData(msgList);
                    break;
                case COMMON_ACK:
                    AckMessage ackMessage = processCommonAckPacket(mPacket);
                    ConnectionManager.getInstance(mContext).onReceiveCommonAck(ackMessage);
                    break;
                case REPING:
                    SmartHeartBeatManager.getInstance().onReceiveReHeartBeat();
                    break;
                case CONF:
                    PacketProcessor.this.parseConfigPacket(mPacket);
                    break;
                // UNDEFINE and the commands this client builds itself in PacketFactory, CONNECT,
                // PING, BIND, UNBIND and DISCONNECT, are only logged.
                default:
                    logger.d("receive unkonw packet...");
                    break;
            }
        }
    }
}
