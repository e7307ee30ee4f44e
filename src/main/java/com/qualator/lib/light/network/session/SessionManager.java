/*
 * Builds and tracks the single network session. It loads the server config and key store, opens a
 * socket through ConnectionIncubator, sends a connect packet and waits for its acknowledgment,
 * reporting each stage to ReportManager and the outcome to ConnectionManager. connect() runs
 * connectSync on a single daemon executor thread, while other code may call connectSync directly;
 * the method is synchronized, so attempts never overlap. The isConnect flag and mConnection
 * together decide whether a session exists. A SocketListener attached after the handshake clears
 * the flag when the socket closes.
 */
package com.qualator.lib.light.network.session;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.LightException;
import com.qualator.lib.light.ReportManager;
import com.qualator.lib.light.network.ConnectionManager;
import com.qualator.lib.light.network.address.ServerManager;
import com.qualator.lib.light.network.connect.AbsConnection;
import com.qualator.lib.light.network.connect.ISocketConnListener;
import com.qualator.lib.light.network.connect.SecurityUtils;
import com.qualator.lib.light.network.heartbeat.SmartHeartBeatManager;
import com.qualator.lib.light.network.packet.Packet;
import com.qualator.lib.light.network.packet.PacketFactory;
import com.qualator.lib.light.network.packet.PacketProcessor;
import com.qualator.lib.light.utils.LightUtils;
import com.qualator.lib.light.utils.ThreadBlocker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络连接管理器，负责链接创建以及链接状态感知
 */
public class SessionManager {
    private Context mContext;
    private static SessionManager mConnectSessionManager;
    private AbsConnection mConnection;
    /**
     * Volatile because it is written by one thread and read by isConnect() on others; it is true
     * only between a completed handshake and a close or a new attempt.
     */
    private volatile boolean isConnect = false;
    /**
     * One daemon thread: queued connect() calls run one after another and do not keep the process
     * alive.
     */
    private static ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "connectSession");
            t.setDaemon(true);
            return t;
        }
    });

    private Logger logger = LightUtils.getDefaultLogger();

    private SessionManager(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * Lazily creates the shared instance; the context from the first call is the one kept.
     */
    public static SessionManager getInstance(Context ctx) {
        if (mConnectSessionManager == null) {
            synchronized (SessionManager.class) {
                if (mConnectSessionManager == null) {
                    mConnectSessionManager = new SessionManager(ctx);
                }
            }
        }
        return mConnectSessionManager;
    }

    /**
     * async create connect and connect session.
     */
    public void connect() {
        // A quick check on the calling thread; connectSync checks again, since another attempt may
        // finish while this one waits in the queue.
        if (isConnect()) {
            logger.i("connect was created");
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                connectSync();
            }
        });

    }

    public synchronized boolean connectSync() {
        try {
            if (isConnect()) {
                logger.i("connect was created");
                return true;
            }
            //1.start
            ReportManager.startConnect(mContext);
            ReportManager.startLoadAddress(mContext);
            //2.check or update serverConfig
            ServerManager.getInstance().checkOrUpdateServerConfig(mContext);
            SecurityUtils.initKeyStore(mContext);
            ReportManager.loadAddressSuccess(mContext);

            //3.create socket
            logger.i("start init socket ");
            ReportManager.startSocketConnect(mContext);
            // Clears the flag and tells ConnectionManager a connection is starting, before
            // mConnection is replaced.
            startConnect();
            mConnection = new ConnectionIncubator(mContext).requestConnection();
            // A null or unconnected result is treated as having no server address and takes the
            // first catch branch.
            if (mConnection == null || !mConnection.isConnected()) {
                throw new LightException.NoServerAddressException();
            }
            ReportManager.socketConnectSuccess(mContext, mConnection.getHost() + ":" + mConnection.getPort());
            logger.i("socket connect success");
            //4.create packet processor, bind connect with processor
            PacketProcessor.createInstance(mConnection.mConnectionCounterValue, mContext);
            //5.install connect packet for handshaking
            Packet packet = PacketFactory.createConnectPacket(mContext);
            logger.i("send connect packet");
            ReportManager.startSendConnectPacket(mContext);
            mConnection.sendPacket(packet);
            //6.wait for connect packet received
            Object obj = ThreadBlocker.setBlocker("key_block_connect", 10 * 1000);
            // The blocker under key_block_connect was given a 10 000 ms limit; any result other
            // than an Integer, including null, counts as no acknowledgment, and the socket is
            // closed.
            if (null == obj || !(obj instanceof Integer)) {
                mConnection.disconnect();
                throw new RuntimeException("can't receive connect ack");
            }
            ReportManager.sendConnectPacketSuccess(mContext);
            logger.i("connect packet send success");
            // The listener is attached only after the handshake, so close events are forwarded to
            // ConnectionManager only for a completed session.
            mConnection.addConnectionListener(new SocketListener());
            connectSuccess(mConnection);
            logger.i("connect session success ");
            ReportManager.connectSuccess(mContext);
            SmartHeartBeatManager.getInstance().onConnect(mContext);
            return true;
        } catch (LightException.NoServerAddressException e) {
            logger.w("connect error", e);
            ReportManager.socketCreateError(mContext, e.toString(), "no address");
            PacketProcessor.clear();
            isConnect = false;
            ConnectionManager.getInstance(mContext).connectFail();
            ConnectionManager.getInstance(mContext).scheduleReconnect();
        } catch (Exception e) {
            logger.w("connect error", e);
            // Any other error, such as a missing acknowledgment, closes a socket that is still
            // open and clears the processor before ConnectionManager is asked to reconnect.
            if (mConnection != null && mConnection.isConnected()) {
                mConnection.disconnect();
            }
            PacketProcessor.clear();
            isConnect = false;
            // try to reconnect
            ConnectionManager.getInstance(mContext).reconnect(false);
        }
        return false;
    }

    /**
     * connect is created and connect session has been established if returns true
     *
     * @return true if connect is created
     */
    public boolean isConnect() {
        // Needs both the flag and a live socket, so a socket left open after a failed handshake
        // does not count as connected.
        return isConnect && mConnection != null && mConnection.isConnected();
    }

    private void connectSuccess(AbsConnection connection) {
        isConnect = true;
        ConnectionManager.getInstance(mContext).connectSuccess(connection);
    }

    /**
     * A normal close only clears the flag and notifies ConnectionManager; unlike
     * connectErrorWithRecont, it passes no exception along.
     */
    private void connectClosed() {
        // connect session close
        isConnect = false;
        ConnectionManager.getInstance(mContext).connectClosed();
    }

    /**
     * Used when the socket closes on error; the exception is passed to ConnectionManager along
     * with the reconnect request.
     */
    private void connectErrorWithRecont(Exception e) {
        // 网络异常, 比如通常为链接断开也会触发该异常, 需要重连
        isConnect = false;
        ConnectionManager.getInstance(mContext).connectErrorWithReconnect(e);

    }

    private void startConnect() {
        isConnect = false;
        ConnectionManager.getInstance(mContext).startConnect();
    }

    /**
     * Forwards socket events for the established session; onSocketConnected does nothing because
     * connectSync handles success itself.
     */
    private class SocketListener implements ISocketConnListener {
        @Override
        public void onSocketClosed() {
            connectClosed();
        }

        @Override
        public void onSocketClosedOnError(Exception e) {
            logger.e("socket closed on error");
            ReportManager.socketCloseOnError(mContext, e.toString());
            connectErrorWithRecont(e);
        }

        @Override
        public void onSocketConnected() {

        }
    }

}
