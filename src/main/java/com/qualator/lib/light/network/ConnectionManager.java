/*
 * Runs the connection lifecycle for the process that owns the connection. It starts a session only
 * in the designated connect process and sends packets on a background task. It reacts to
 * connection events by updating the current connection, relaying an IPC command, and telling the
 * message handler and heartbeat tracker. Send failures and error callbacks schedule a reconnect,
 * while a successful connect resets the reconnect state. Incoming data is acknowledged once per
 * batch and then passed to the handler one message at a time.
 */
package com.qualator.lib.light.network;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.LightConstants;
import com.qualator.lib.light.LightException;
import com.qualator.lib.light.ipc.LightProcessCommunicator;
import com.qualator.lib.light.message.AckMessage;
import com.qualator.lib.light.message.BindMessage;
import com.qualator.lib.light.message.CommonMessage;
import com.qualator.lib.light.message.LightMessage;
import com.qualator.lib.light.msghandler.AbsMessageHandler;
import com.qualator.lib.light.msghandler.LightProcessMessageHandler;
import com.qualator.lib.light.network.connect.AbsConnection;
import com.qualator.lib.light.network.heartbeat.SmartHeartBeatManager;
import com.qualator.lib.light.network.packet.Packet;
import com.qualator.lib.light.network.packet.PacketFactory;
import com.qualator.lib.light.network.session.ConnConfiguration;
import com.qualator.lib.light.network.session.ReconnectManager;
import com.qualator.lib.light.network.session.SessionManager;
import com.qualator.lib.light.utils.AppUtils;
import com.qualator.lib.light.utils.LightUtils;

import java.util.List;

public class ConnectionManager {

    /**
     * Live connection used for sending. Only connectSuccess(AbsConnection) sets it; startConnect
     * and the closed, error and fail callbacks null it.
     */
    private AbsConnection mConnection;
    private Context mContext;
    private Logger logger = LightUtils.getDefaultLogger();

    /**
     * Lazily created singleton. mLock guards the creation so concurrent first calls build only one
     * instance.
     */
    private static ConnectionManager mConnectionManager;

    /**
     * Set only in initConnection, so ipcSendCommand needs initConnection to have run in this
     * process first.
     */
    private LightProcessCommunicator mLightProcessCommunicator;

    private AbsMessageHandler mMessageHandler;

    /**
     * Null until initConnection runs in the connect process; isConnect treats null as not
     * connected.
     */
    private SessionManager mConnectSessionManager;

    private static Object mLock = new Object();

    /**
     * Keeps the application context, which lives as long as the process, rather than the caller's
     * context.
     */
    private ConnectionManager(Context context) {
        mContext = context.getApplicationContext();

        mMessageHandler = LightProcessMessageHandler.getInstance(context);
    }

    /**
     * The unsynchronized check skips the lock once the instance exists. Only the context of the
     * first call is used, and later contexts are ignored.
     */
    public static ConnectionManager getInstance(Context context) {

        if (mConnectionManager == null) {
            synchronized (mLock) {
                if (mConnectionManager == null) {
                    mConnectionManager = new ConnectionManager(context);
                }
            }
        }

        return mConnectionManager;
    }


    public void initConnection() {
        String connectProcess = LightUtils.getConnectProcessName(mContext);
        String currentProcess = LightUtils.getCurProcessName(mContext);


        // In every other process the session and communicator stay null, so isConnect there is
        // always false.
        if (!connectProcess.equals(currentProcess)) {
            //保证只有connection所在进程会执行以下操作
            return;
        }

        // Skips a second connect while the session reports connected. A session that exists but is
        // disconnected is asked to connect again.
        if (mConnectSessionManager != null && mConnectSessionManager.isConnect()) {
            return;
        }

        mLightProcessCommunicator = LightProcessCommunicator.getInstance(mContext);

        mConnectSessionManager = SessionManager.getInstance(mContext);

        mConnectSessionManager.connect();

    }


    /**
     * 当进程绑定上connection后的回调
     */
    public void onProcessBindSuccess() {
       // When connected, success is announced again over IPC. Otherwise a session is started,
       // which does nothing outside the connect process.
       if (isConnect()) {
           connectSuccess();
       } else {
           initConnection();
       }

    }


    // ##############连接的相关操作###############


    public void reconnect(boolean now) {

        // Reconnect state is cleared first so the new schedule replaces any pending one. With true
        // the delay is zero; with false the delay is left to ReconnectManager.
        resetReconnect();

        if (now) {
            ReconnectManager.getInstance(mContext).scheduleReconnect(0L);
        } else {
            ReconnectManager.getInstance(mContext).scheduleReconnect();
        }

    }

    public void scheduleReconnect() {
        // Unlike reconnect, this does not reset the manager first.
        ReconnectManager.getInstance(mContext).autoScheduleReconnect();
    }

    public void resetReconnect() {
        ReconnectManager.getInstance(mContext).reset();
    }

    public boolean isConnect() {

        if (mConnectSessionManager == null) {
            return false;
        }

        return mConnectSessionManager.isConnect();

    }

    /**
     * 发送通用的数据
     *
     * @param commonMessage
     */
    public void sendCommonData(final CommonMessage commonMessage) {

        Packet packet = PacketFactory.createCommonPacket(mContext, commonMessage);

        sendData(packet);
    }


    /**
     * 业务绑定
     *
     * @param bindMessage
     */
    public void sendBizBind(final BindMessage bindMessage) {
        // Only the user ID and token of the bind message go into the packet.
        sendData(PacketFactory.createBindPacket(bindMessage.getUserID(), bindMessage.getToken()));
    }

    /**
     * 业务解绑
     */
    public void sendBizUnBind() {
        sendData(PacketFactory.createUnBindPacket());
    }

    /**
     * 心跳包
     */
    public void sendHeartBeat() {
        sendData(PacketFactory.createPingPacket());
    }

    /**
     * 发送通用包的ack包
     * @param packetNum
     */
    private void sendCommonAck(int packetNum) {
        sendData(PacketFactory.createCommonAckPacket(packetNum));
    }

    /**
     * The send runs on a background task, so callers do not block and failures show up only
     * through callbacks. Connection state is checked when the task runs, not when it is queued.
     * Any send failure, or no connection, goes to connectErrorWithReconnect, which drops
     * mConnection and schedules a delayed reconnect; the packet itself is neither retried nor
     * kept.
     */
    private void sendData(Packet packet) {

        AppUtils.asynExecute(new Runnable() {
            @Override
            public void run() {
                if (isConnect()) {
                    try {
                        logger.i("connection manager will send a packet : " + packet.toString());
                        mConnection.sendPacket(packet);
                    } catch (LightException.NotConnectedException e) {

                        logger.e("send data error with not connected ", e);

                        connectErrorWithReconnect(e);

                    } catch (Exception e) {
                        logger.e("send data error ", e);
                        connectErrorWithReconnect(e);
                    }
                } else {
                    logger.e("send data error (no connect) ,reconnect now ");

                    connectErrorWithReconnect(new LightException.NotConnectedException());
                }

            }
        });

    }

    public void disconnect() {
        // Does nothing when no connection is live, and mConnection is left as it is here.
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    // ############################connection到connection进程的回调#########################

    private void ipcSendCommand(LightConstants.IPCCommand ipcCommand) {

        // Needs initConnection to have run in this process, since that is where the communicator
        // is set.
        mLightProcessCommunicator.sendCommand(ipcCommand);

    }

    /**
     * 开始连接
     */
    public void startConnect() {
        // Drops the previous connection before the new attempt is announced.
        mConnection = null;
        ipcSendCommand(LightConstants.IPCCommand.START_CONNECT);
    }

    /**
     * 连接成功
     */
    public void connectSuccess(AbsConnection connection) {

        logger.i("connect success callback to ipc");

        // Steps run in order: store the connection, tell the other processes, clear the reconnect
        // state, then let the handler resume.
        mConnection = connection;

        ipcSendCommand(LightConstants.IPCCommand.CONNECT_SUCCESS);

        resetReconnect();

        LightProcessMessageHandler.getInstance(mContext).onConnectSuccess();

    }

    public void connectSuccess() {
        /**
         * 已连接则重新通知连接成功，否则立即重连
         */
        if (isConnect()) {
            // Passes the stored connection again, so the IPC notice and reconnect reset run as
            // they do on a fresh success.
            connectSuccess(mConnection);
        } else {
            reconnect(true);
        }
    }

    /**
     * 连接关闭
     */
    public void connectClosed() {

        logger.i("connect error closed callback");

        // A close, unlike an error, schedules no reconnect, though the heartbeat manager is still
        // told.
        mConnection = null;

        ipcSendCommand(LightConstants.IPCCommand.CONNECT_CLOSED);

        SmartHeartBeatManager.getInstance().onDisConnect();


        LightProcessMessageHandler.getInstance(mContext).onConnectError();

    }

    /**
     * 连接错误
     */
    public void connectErrorWithReconnect(Exception e) {

        logger.i("connect error with reconnect callback");

        mConnection = null;

        ipcSendCommand(LightConstants.IPCCommand.CONNECT_ERROR_WITH_RECONNECT);

        // This resets the reconnect state and then schedules with the manager's delay, not
        // immediately.
        reconnect(false);

        SmartHeartBeatManager.getInstance().onDisConnect();

        LightProcessMessageHandler.getInstance(mContext).onConnectError();

    }

    /**
     * 连接失败
     */
    public void connectFail() {

        logger.i("connect fail callback");

        // A failure neither schedules a reconnect nor notifies the heartbeat manager. It only
        // clears the connection, relays CONNECT_FAIL and tells the handler.
        mConnection = null;

        ipcSendCommand(LightConstants.IPCCommand.CONNECT_FAIL);

        LightProcessMessageHandler.getInstance(mContext).onConnectError();
    }


    // #######################connection到connection进程的回调############################


    // *******************connection到主进程并且推送到LightClient的回调******************

    public void onReceiveData(List<CommonMessage> messages) {

        // Any inbound call counts as heartbeat activity, including a null or empty list, because
        // it runs before the empty check.
        SmartHeartBeatManager.getInstance().onReceiveData();

        if (messages == null || messages.isEmpty()) {
            return;
        }

        //取第一条消息的包号
        int packetNum = messages.get(0).getPacketNum();

        //返回确认收到消息
        sendCommonAck(packetNum);

        for (CommonMessage commonMessage: messages) {

            mMessageHandler.onReceiveMessage(commonMessage);
        }

    }

    public void onReceiveCommonAck(AckMessage message) {

        SmartHeartBeatManager.getInstance().onReceiveData();

        // An ack counts as heartbeat activity and reaches the handler the same way received
        // messages do.
        LightProcessMessageHandler.getInstance(mContext).onReceiveMessage(message);
    }

    public void onBizBindResult(int errCode) {

        // Wraps the result code as a bind ack so it reaches the handler along the same path as
        // received messages.
        AckMessage ackMessage = new AckMessage(LightMessage.MessageType.TYPE_BIND_ACK, errCode);

        LightProcessMessageHandler.getInstance(mContext).onReceiveMessage(ackMessage);

    }

    public void onBizUnbindResult(int errCode) {

        AckMessage ackMessage = new AckMessage(LightMessage.MessageType.TYPE_UNBIND_ACK, errCode);

        LightProcessMessageHandler.getInstance(mContext).onReceiveMessage(ackMessage);

    }

    /**
     * Returns null when there is no live connection; otherwise it returns the configuration of the
     * current connection.
     */
    public ConnConfiguration getConnectAddress() {

        if (mConnection != null) {
            return mConnection.getConfig();
        }

        return null;
    }

}
