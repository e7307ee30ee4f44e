/*
 * Base class for a client connection to a server. connect() and disconnect() check isConnected(),
 * call the subclass hooks connectInternal() and shutdown(), then notify the registered listeners.
 * sendPacket() checks the connection before handing off to sendPacketInternal(). Subclasses fill
 * mReader and mWriter, and the reader and writer helpers pick them up from there. Each instance
 * takes a sequence number from a static counter, and the helper threads use it in their names.
 */
package com.qualator.lib.light.network.connect;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.LightException;
import com.qualator.lib.light.network.packet.Packet;
import com.qualator.lib.light.network.session.ConnConfiguration;
import com.qualator.lib.light.utils.LightUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbsConnection {
    /**
     * Shared by all instances. getAndIncrement hands out 0, 1, 2 and so on in creation order, with
     * no duplicates even when connections are created on different threads.
     */
    private static final AtomicInteger mConnectionCounter = new AtomicInteger(0);

    protected Logger logger = LightUtils.getDefaultLogger();

    /**
     * Fixed at construction: the first connection gets 0, the next gets 1.
     */
    public final int mConnectionCounterValue = mConnectionCounter.getAndIncrement();
    protected final ConnConfiguration config;

    protected InputStream mReader;
    protected OutputStream mWriter;
    /**
     * CopyOnWriteArrayList lets the notify loops iterate over a snapshot while another thread adds
     * listeners, with no ConcurrentModificationException.
     */
    protected final Collection<ISocketConnListener> mConnectionListeners = new CopyOnWriteArrayList<>();

    private Context mContext;

    public AbsConnection(Context context, ConnConfiguration configuration) {
        mContext = context;
        config = configuration;
    }

    /**
     * Connects to the server, then executes the connection listeners.
     *
     * @throws LightException.AlreadyConnectedException
     */
    public final void connect() throws Exception {
        // An instance that is already connected returns silently, without reconnecting and without
        // firing onSocketConnected again.
        if (isConnected()) {
            return;
        }
        throwAlreadyConnectedExceptionIfAppropriate();

        // If connectInternal throws, the exception reaches the caller and no listener is notified;
        // listeners hear of success only after it returns normally.
        connectInternal();
        callConnectionConnectedListener();
    }

    /**
     * shutdown packetReader and packet write thread,
     * notify connectionListener the connection is closed.
     */
    public final void disconnect() {
        // Closed listeners fire only if the connection was connected when this check ran; calling
        // this on an idle instance does nothing.
        if (!isConnected()) {
            return;
        }
        shutdown();
        callConnectionClosedListener();
    }

    /**
     * Sends the specified packet to the server.
     *
     * @param pkt the packet to send.
     * @throws LightException.NotConnectedException
     */
    public final void sendPacket(Packet pkt) throws LightException.NotConnectedException {
        // A null packet is dropped before the connection check, so null never raises
        // NotConnectedException.
        if (pkt == null) return;
        throwNotConnectedExceptionIfAppropriate();
        sendPacketInternal(pkt);
    }

    public String getHost() {
        return config.host;
    }

    public int getPort() {
        return config.port;
    }

    protected int getTimeout() {
        return config.timeout;
    }

    public ConnConfiguration getConfig() {
        return config;
    }

    protected Context getContext() {
        return mContext;
    }

    public void addConnectionListener(ISocketConnListener connectionListener) {
        if (connectionListener == null) {
            return;
        }
        // Duplicates, judged by equals, are skipped, so a listener registered twice is still
        // called once per event.
        if (!mConnectionListeners.contains(connectionListener)) {
            mConnectionListeners.add(connectionListener);
        }
    }

    protected Collection<ISocketConnListener> getConnectionListeners() {
        return mConnectionListeners;
    }

    protected abstract void connectInternal() throws LightException;

    /**
     * Returns a boolean indicating whether this connection is connected to the server.
     *
     * @return a boolean indicating whether this connection is connected to the server.
     */
    public abstract boolean isConnected();

    protected abstract void sendPacketInternal(Packet pkt);

    protected abstract void shutdown();

    /**
     * Listeners are called in registration order. Each call has its own try, so an exception from
     * one listener is logged and the rest still run.
     */
    void callConnectionConnectedListener() {
        for (ISocketConnListener listener : getConnectionListeners()) {
            try {
                listener.onSocketConnected();
            } catch (Exception e) {
                logger.d("Error in listener while create connection", e);
            }
        }
    }

    void callConnectionClosedListener() {
        for (ISocketConnListener listener : getConnectionListeners()) {
            try {
                listener.onSocketClosed();
            } catch (Exception e) {
                logger.d("Error in listener while closing connection", e);
            }
        }
    }

    /**
     * Connection.notifyConnectionError calls this after shutdown, passing the error that the
     * reader, the writer or a send raised.
     */
    void callConnectionClosedOnErrorListener(Exception e) {
        for (ISocketConnListener listener : getConnectionListeners()) {
            try {
                listener.onSocketClosedOnError(e);
            } catch (Exception e1) {
                logger.d("Error in listener while closing connection", e1);
            }
        }
    }

    protected void throwNotConnectedExceptionIfAppropriate() throws LightException.NotConnectedException {
        if (!isConnected()) {
            throw new LightException.NotConnectedException();
        }
    }

    protected void throwAlreadyConnectedExceptionIfAppropriate() throws LightException.AlreadyConnectedException {
        if (isConnected()) {
            throw new LightException.AlreadyConnectedException();
        }
    }

    /**
     * Gives the counter value used in the reader and writer thread names, for example
     * "ConnectPacketReader(3)".
     */
    protected int getConnectionCounter() {
        return mConnectionCounterValue;
    }
}
